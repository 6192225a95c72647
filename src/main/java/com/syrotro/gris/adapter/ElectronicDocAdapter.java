/*
 * Lists electronic documents with name, type, folder id, uuid and size. A progress bar shows on
 * rows whose document is uploading. Row views are cached in a ViewHolder stored on each row, and
 * all values are read from the document objects on every bind. Progress changes show once the
 * caller calls notifyDataSetChanged.
 */
package com.syrotro.gris.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrotro.gris.R;
import com.syrotro.gris.module.Electronicdoc;

import java.util.ArrayList;

public class ElectronicDocAdapter extends BaseAdapter {
	
	private Context context;
	
	private ArrayList<Electronicdoc> documents;
	
	/**
	 * The list is used as given, with no null check, so a null list throws at the first getCount.
	 */
	public ElectronicDocAdapter(Context context, ArrayList<Electronicdoc> documents){
		this.context = context;
		this.documents = documents;
	}
	
	@Override
	public int getCount() {
		return documents.size();
	}

	@Override
	public Object getItem(int position) {
		return this.getDocument(position);
	}
	
	public Electronicdoc getDocument(int position){
		return this.documents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.elec_doc_list_item, parent,  false);
			holder.fileNameView = (TextView)convertView.findViewById(R.id.elec_doc_file_name);
			holder.fileTypeView = (TextView)convertView.findViewById(R.id.elec_doc_file_file_type);
			holder.folderIdView = (TextView)convertView.findViewById(R.id.elec_doc_file_jcrresfolderid);
			holder.uuidView = (TextView)convertView.findViewById(R.id.elec_doc_file_uuid);
			holder.lengthView = (TextView)convertView.findViewById(R.id.elec_doc_file_length);
			holder.progressBar = (ProgressBar)convertView.findViewById(R.id.elec_doc_progressBar);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		Electronicdoc document = this.getDocument(position);
		String fileName = document.getFileName();
		// The file type is added as an extension when it is present, for example "report" with
		// type "pdf" gives "report.pdf". With no type, the bare name is shown.
		if(!TextUtils.isEmpty(document.getFileType())){
			fileName = fileName + "." + document.getFileType();
		}
		holder.fileNameView.setText(fileName);
		holder.fileTypeView.setText(document.getFileType());
		holder.folderIdView.setText(document.getJcrresfolderid());
		holder.uuidView.setText(document.getUuid());
		// The length string is shown with a KB suffix, for example "120" becomes "120KB". An empty
		// or null length clears the text so a recycled row does not show an old size.
		if(!TextUtils.isEmpty(document.getFileLength())){
			holder.lengthView.setText(document.getFileLength() + "KB");
		}else{
			holder.lengthView.setText("");
		}
		
		// The bar is shown and updated only while isUpload() is true, and hidden otherwise.
		if(document.isUpload()){
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(document.getProgress());
		}else{
			holder.progressBar.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}
	
	class ViewHolder{
		TextView fileNameView;
		TextView fileTypeView;
		TextView folderIdView;
		TextView uuidView;
		TextView lengthView;
		ProgressBar progressBar;
	}
}
