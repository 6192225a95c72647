/*
 * Bean describing one operator: display name xsmc, yhdm, yhmc, department id and department name,
 * plus flags for whether it is selected and whether it belongs to the current department.
 * CopySendPersonList.parse fills only xsmc and yhdm, and every other field changes only through
 * its setter.
 */
package com.syrotro.gris.module;

/**
 * 默认操作员
 *
 */
public class DefaultOperator extends BaseModule {

	private static final long serialVersionUID = 242442341022547710L;
	
	private String xsmc;
	private String yhdm;
	private String deptId;
	private String deptName;
	private String yhmc;
	
		/**
		 * Both flags default to false until setChecked or setCurDept changes them.
		 */
		private boolean isChecked;		//该项是否被选中
		private boolean curDept;
		
	public boolean isChecked() {
			return isChecked;
		}
		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}
		public String getXsmc() {
			return xsmc;
		}
		public void setXsmc(String xsmc) {
			this.xsmc = xsmc;
		}
		public String getYhdm() {
			return yhdm;
		}
		public void setYhdm(String yhdm) {
			this.yhdm = yhdm;
		}
		public boolean isCurDept() {
			return curDept;
		}
		public void setCurDept(boolean curDept) {
			this.curDept = curDept;
		}
		public String getDeptId() {
			return deptId;
		}
		public void setDeptId(String deptId) {
			this.deptId = deptId;
		}
		public String getDeptName() {
			return deptName;
		}
		public void setDeptName(String deptName) {
			this.deptName = deptName;
		}
		public String getYhmc() {
			return yhmc;
		}
		public void setYhmc(String yhmc) {
			this.yhmc = yhmc;
		}
		
}
