/*
 * Plain data holder for the general data a compliance check needs: string identifiers, a
 * ConfigBean of settings and a ContextBean that nests DetailcontextBean entries, each with
 * OptionsBean option/value pairs. Every member is a private field whose setter stores the value as
 * given and whose getter returns it, with no checks or conversion. It implements neither
 * Parcelable nor Serializable, so ModelHeGui keeps it only in memory.
 */
package com.syrotro.gris.module;

import java.util.List;

public class ModelIncontrolstdInfo {


    /**
     * Each top-level id stays null until its setter runs; nothing here derives one id from
     * another.
     */
    private String activityId;
    private String billid;
    /**
     * Null until setConfig is called, so callers reading settings must check for that.
     */
    private ConfigBean config;
    private ContextBean context;
    /**
     * Kept as a String rather than a boolean, so callers compare its text themselves; this class
     * gives no value any meaning.
     */
    private String isEjectComplianceHtmlFlag;
    private String nextOption;
    private String postId;
    private String ywid;

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setBillid(String billid) {
        this.billid = billid;
    }

    public void setConfig(ConfigBean config) {
        this.config = config;
    }

    public void setContext(ContextBean context) {
        this.context = context;
    }

    public void setIsEjectComplianceHtmlFlag(String isEjectComplianceHtmlFlag) {
        this.isEjectComplianceHtmlFlag = isEjectComplianceHtmlFlag;
    }

    public void setNextOption(String nextOption) {
        this.nextOption = nextOption;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setYwid(String ywid) {
        this.ywid = ywid;
    }

    public ConfigBean getConfig() {
        return config;
    }

    public ContextBean getContext() {
        return context;
    }

    public String getIsEjectComplianceHtmlFlag() {
        return isEjectComplianceHtmlFlag;
    }

    public String getNextOption() {
        return nextOption;
    }

    public String getYwid() {
        return ywid;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getBillid() {
        return billid;
    }

    public String getPostId() {
        return postId;
    }

    /**
     * Settings group: three int fields, which read as 0 when never set, and one String field,
     * which reads as null.
     */
    public static class ConfigBean {

        private int checkpostset;
        private int declarepostset;
        private String inctrlflagset;
        private int unsuitset;

        public void setCheckpostset(int checkpostset) {
            this.checkpostset = checkpostset;
        }

        public void setDeclarepostset(int declarepostset) {
            this.declarepostset = declarepostset;
        }

        public void setInctrlflagset(String inctrlflagset) {
            this.inctrlflagset = inctrlflagset;
        }

        public void setUnsuitset(int unsuitset) {
            this.unsuitset = unsuitset;
        }

        public int getCheckpostset() {
            return checkpostset;
        }

        public int getDeclarepostset() {
            return declarepostset;
        }

        public String getInctrlflagset() {
            return inctrlflagset;
        }

        public int getUnsuitset() {
            return unsuitset;
        }
    }

    /**
     * Header strings and two int settings of one compliance entry plus its detail list; ints
     * default to 0 and strings to null.
     */
    public static class ContextBean {

        private String checkpost;
        private String compliancename;
        private String complianceno;
        /**
         * Stored as a plain String; no date parsing or format check happens here.
         */
        private String cretetime;
        private String declarepost;
        private String declarepostname;
        private String gid;
        private int ispromptset;
        private int newset;
        /**
         * This class spells the field sumary while DetailcontextBean uses summary; each accessor
         * follows its own field's spelling exactly.
         */
        private String sumary;
        /**
         * getDetailcontext hands out this same list, so changes a caller makes to it show here
         * too; null until set.
         */
        private List<DetailcontextBean> detailcontext;

        public void setCheckpost(String checkpost) {
            this.checkpost = checkpost;
        }

        public void setCompliancename(String compliancename) {
            this.compliancename = compliancename;
        }

        public void setComplianceno(String complianceno) {
            this.complianceno = complianceno;
        }

        public void setCretetime(String cretetime) {
            this.cretetime = cretetime;
        }

        public void setDeclarepost(String declarepost) {
            this.declarepost = declarepost;
        }

        public void setDeclarepostname(String declarepostname) {
            this.declarepostname = declarepostname;
        }

        public void setDetailcontext(List<DetailcontextBean> detailcontext) {
            this.detailcontext = detailcontext;
        }

        public void setGid(String gid) {
            this.gid = gid;
        }

        public void setIspromptset(int ispromptset) {
            this.ispromptset = ispromptset;
        }

        public void setNewset(int newset) {
            this.newset = newset;
        }

        public void setSumary(String sumary) {
            this.sumary = sumary;
        }

        public String getDeclarepostname() {
            return declarepostname;
        }

        public String getCheckpost() {
            return checkpost;
        }

        public String getCompliancename() {
            return compliancename;
        }

        public String getComplianceno() {
            return complianceno;
        }

        public String getCretetime() {
            return cretetime;
        }

        public String getDeclarepost() {
            return declarepost;
        }

        public String getGid() {
            return gid;
        }

        public int getIspromptset() {
            return ispromptset;
        }

        public int getNewset() {
            return newset;
        }

        public String getSumary() {
            return sumary;
        }

        public List<DetailcontextBean> getDetailcontext() {
            return detailcontext;
        }

        /**
         * One entry of detailcontext: an int contextno, four strings and its own list of
         * OptionsBean.
         */
        public static class DetailcontextBean {

            private String contextmc;
            private int contextno;
            private String detailgid;
            private String flag;
            private String summary;
            /**
             * Same reference behaviour as detailcontext: the getter returns the stored list
             * itself.
             */
            private List<OptionsBean> options;

            public void setContextmc(String contextmc) {
                this.contextmc = contextmc;
            }

            public void setContextno(int contextno) {
                this.contextno = contextno;
            }

            public void setDetailgid(String detailgid) {
                this.detailgid = detailgid;
            }

            public void setFlag(String flag) {
                this.flag = flag;
            }

            public void setOptions(List<OptionsBean> options) {
                this.options = options;
            }

            public void setSummary(String summary) {
                this.summary = summary;
            }

            public String getContextmc() {
                return contextmc;
            }

            public int getContextno() {
                return contextno;
            }

            public String getDetailgid() {
                return detailgid;
            }

            public String getFlag() {
                return flag;
            }

            public String getSummary() {
                return summary;
            }

            public List<OptionsBean> getOptions() {
                return options;
            }

            /**
             * A pair of strings with no checks; two pairs with the same option are both kept in
             * the list.
             */
            public static class OptionsBean {

                private String option;
                private String value;

                public void setOption(String option) {
                    this.option = option;
                }

                public void setValue(String value) {
                    this.value = value;
                }

                public String getOption() {
                    return option;
                }

                public String getValue() {
                    return value;
                }
            }
        }
    }
}
