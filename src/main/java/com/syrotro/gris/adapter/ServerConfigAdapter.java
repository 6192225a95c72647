/*
 * Lists server configurations, marks the selected one and, in delete mode, offers a delete icon on
 * each row. selectItem leaves at most one config selected. Deleting goes through a confirm dialog,
 * then removes the config from the shared list. If the removed config was selected, the first
 * remaining config takes the selection. The adapter then redraws and saves the whole list through
 * ServerConfigInfoCtl.
 */
package com.syrotro.gris.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.android.tools.module.ServerConfigInfo;
import com.syrotro.android.tools.security.bing.ServerConfigInfoCtl;
import com.syrotro.gris.R;

import java.util.ArrayList;
import java.util.List;

public class ServerConfigAdapter extends BaseAdapter {
	private Context context;
	private List<ServerConfigInfo> configs;
	private boolean deleteMode;

	@Override
	public Object getItem(int position) {
		return getConfig(position);
	}

	public ServerConfigAdapter(Context context, List<ServerConfigInfo> configs) {
		this.context = context;
		// The caller's list is held as given, so additions and removals made here change it too; a
		// null list becomes an empty one.
		this.configs = configs;
		if (this.configs == null) {
			this.configs = new ArrayList<ServerConfigInfo>();
		}
		this.deleteMode = false;
	}

	@Override
	public int getCount() {
		return configs.size();
	}

	public ServerConfigInfo getConfig(int position) {
		return configs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addConfig(ServerConfigInfo config) {
		this.configs.add(config);
		this.notifyDataSetChanged();
	}

	public List<ServerConfigInfo> getConfigs() {
		return configs;
	}

	public void selectItem(int index) {
		// Every config except the one at index is cleared, so an index outside 0..count-1 leaves
		// none selected.
		for (int i = 0; i < getCount(); i++) {
			if (i == index) {
				this.getConfig(i).setSelect(true);
			} else {
				this.getConfig(i).setSelect(false);
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Does not redraw; rows already on screen keep their icons until the next
	 * notifyDataSetChanged.
	 */
	public void setDeleteMode(boolean deleteMode) {
		this.deleteMode = deleteMode;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ServerConfigInfo config = getConfig(position);
		ViewHolder holder = null;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.server_config_item, parent, false);
			holder.titleView = (TextView) convertView.findViewById(R.id.server_config_item_title);
			holder.iconLayout = (LinearLayout) convertView.findViewById(R.id.server_config_item_ico_layout);
			holder.selectedIcon = (ImageView) convertView.findViewById(R.id.server_config_item_selected_ico);
			holder.deleteIcon = (ImageView) convertView.findViewById(R.id.server_config_item_delete_ico);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleView.setText(config.getName());
		// Delete mode hides the selection mark and leaves the title color as the recycled row last
		// had it.
		if(this.deleteMode) {
			holder.selectedIcon.setVisibility(View.GONE);
			holder.deleteIcon.setVisibility(View.VISIBLE);
		} else {
			holder.deleteIcon.setVisibility(View.GONE);
			if(config.isSelect()) {
				holder.selectedIcon.setVisibility(View.VISIBLE);
				holder.titleView.setTextColor(context.getResources().getColor(R.color.extend_font_mainpressed_color));
			} else {
				holder.selectedIcon.setVisibility(View.GONE);
				holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
			}
		}
		// The listener is set again on each bind because rows are recycled, so it captures this
		// position's config, not the config of the row's earlier use.
		holder.iconLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks do nothing outside delete mode.
				if (deleteMode) {
					DialogUtils.showConfirmDialog(context, "提示", "确定删除"
							+ config.getName(), "确定", "取消",
							new DialogUtils.ButtonListener() {

								@Override
								public void onPositiveButtonClick(
										DialogInterface dialog, int which) {
									configs.remove(config);
									// Checked after the removal: if the deleted config was the
									// selected one and others remain, the first remaining config
									// becomes selected so that one stays selected.
									if(config.isSelect() && configs.size() > 0) {
										configs.get(0).setSelect(true);
									}
									notifyDataSetChanged();
									// Saves the list after the change so the deletion persists.
									ServerConfigInfoCtl infoCtl = new ServerConfigInfoCtl();
									infoCtl.save(configs);
								}

								@Override
								public void onNegativeButtonClick(
										DialogInterface dialog, int which) {

								}
							});
				}
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		TextView titleView;
		LinearLayout iconLayout;
		ImageView selectedIcon;
		ImageView deleteIcon;
	}
}
