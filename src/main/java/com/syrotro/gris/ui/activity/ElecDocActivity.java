/*
 * Shows a bottom-anchored, full-width window that lists a bill's electronic documents, opens them
 * on tap and uploads new files from the camera or a file picker. The list comes from the
 * BillDetail intent extra and is shared by the adapter and the upload flow. Each upload inserts a
 * placeholder row at the top, and the network callbacks fill it in and refresh the adapter.
 * Tapping an image opens ActivityShowFile with every image document; other files open from the
 * local cache or are downloaded first, and documents with a transform url open in a web view.
 * pendingPhotoUri is kept in saved state so the camera result can still be found after recreation.
 */
package com.syrotro.gris.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrotro.android.tools.http.HttpExecutor;
import com.syrotro.android.tools.http.RequestConfig;
import com.syrotro.android.tools.helpers.JsonUtils;
import com.syrotro.android.tools.util.ToastUtils;
import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.gris.R;
import com.syrotro.gris.adapter.ElectronicDocAdapter;
import com.syrotro.gris.http.ErrorInfoResponseHandler;
import com.syrotro.gris.http.GrisResponseHandler;
import com.syrotro.gris.http.RequestHeaders;
import com.syrotro.gris.http.RequestParamsFactory;
import com.syrotro.gris.storage.FileUtils;
import com.syrotro.gris.module.BillDetail;
import com.syrotro.gris.module.Electronicdoc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ElecDocActivity extends BaseActivity  implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	//图片格式
	String[] imageTypes = new String[]{"png", "jpg", "jpeg", "bmp", "gif", "webp"};
	
	private ListView listView;
	
	private ElectronicDocAdapter adapter;
	
    private ArrayList<Electronicdoc> electronicdocs;
	
	private BillDetail billDetail;
	
	private String activityId;
	
	private Button uploadButton;
	
	/**
	 * Read from the "isNoUpload" extra; it hides both the upload button and the upload menu.
	 */
	private boolean noUpload = false;

    /**
     * Where the camera is told to write; saved in onSaveInstanceState because the activity may be
     * recreated while the camera app is in front.
     */
    private Uri pendingPhotoUri;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			pendingPhotoUri = savedInstanceState.getParcelable("pendingPhotoUri");
		}
		setContentView(R.layout.elec_doc);
		
		// initViews must run before loadData, which uses listView and uploadButton.
		initWindow();
		initViews();
		loadData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("pendingPhotoUri", pendingPhotoUri);
	}
	
	
	@SuppressWarnings("deprecation")
	private void initWindow() {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) getWindowManager()).getDefaultDisplay().getMetrics(dm);
		android.view.WindowManager.LayoutParams lP = getWindow().getAttributes();
		// Stretches the dialog-like window to the full screen width and docks it at the bottom; a
		// touch outside finishes it, and finish then sets result 1.
		lP.width = dm.widthPixels;
		getWindow().setAttributes(lP);
		getWindow().setGravity(Gravity.BOTTOM);
		this.setFinishOnTouchOutside(true);
	}
	
	private void initViews(){
		listView = (ListView) findViewById(R.id.elec_doc_list);
		listView.setOnItemClickListener(this);
		
		uploadButton = (Button)findViewById(R.id.elec_doc_upload_btn);
		uploadButton.setOnClickListener(this);
	}
	
	
	private void loadData(){
		this.noUpload = getIntent().getBooleanExtra("isNoUpload", false);
		this.billDetail = (BillDetail)getIntent().getSerializableExtra("elecDocBillDetail");
		this.activityId = getIntent().getStringExtra("activityId");
		// A missing bill or document list falls back to an empty list so the adapter and uploads
		// always have a list to work on.
		if(billDetail!=null&&billDetail.getElectronicdocs()!=null){
			this.electronicdocs = billDetail.getElectronicdocs();
		}else{
			this.electronicdocs = new ArrayList<Electronicdoc>();
		}
		adapter = new ElectronicDocAdapter(this, electronicdocs);
		listView.setAdapter(adapter);
		
		if(noUpload){
			uploadButton.setVisibility(View.GONE);
		}else{
			uploadButton.setVisibility(View.VISIBLE);
		}
	}

    /**
     * 文件点击
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

		// position indexes the same list the adapter shows, so upload placeholders are included;
		// the check below skips them.
		Electronicdoc doc = electronicdocs.get(position);
		// A row still uploading, or whose upload failed, has no file to open.
		if (doc.getFileType() == null && TextUtils.isEmpty(doc.getDocTransformUrl())) {
			return;
		}
		// Only the clicked document's type is tested here; any image match leads to the gallery
		// branch.
		for (String imaType : imageTypes) {
			if (doc.getFileType() != null && doc.getFileType().toLowerCase().contains(imaType)) {

				String url = getAppContext().getApiUrl(R.string.electronicdoc_ecp_down_url);

                JSONArray fileArr = new JSONArray();
                // Collects each image document in list order, once each, since the inner break
                // stops after the first matching type.
                for (int i = 0; i < electronicdocs.size(); i++) {
                    for (String imageType : imageTypes) {
                        if (electronicdocs.get(i).getFileType() != null && electronicdocs.get(i).getFileType().toLowerCase().contains(imageType)) {
                            JSONObject obj = new JSONObject();
                            obj.put("url",
                                    String.format("%s?resId=%s&systemCode=%s", url, parseResId(electronicdocs.get(i).getUuid()), billDetail.getSystemCode()));
                            obj.put("type", electronicdocs.get(i).getFileType());
                            obj.put("uuid", electronicdocs.get(i).getUuid());
                            fileArr.add(obj);
                            break;
                        }
                    }
                }
                if(!fileArr.isEmpty()){
                    int currentIndex=0;
                    // Finds the clicked document's index within the image-only array: for a list
                    // [pdf, png A, jpg B], tapping B gives 1. ActivityShowFile adds a page for
                    // each of these entries, since every type here matches one of its lists.
                    for (int i =0; i<fileArr.toArray().length; i++) {
                        JSONObject obj = (JSONObject) fileArr.get(i);
                        if(doc.getUuid().equals(obj.get("uuid"))){
                            currentIndex=i;
                        }
                    }

                    Intent intent = new Intent(this, ActivityShowFile.class);
                    intent.putExtra("docFileUrls", fileArr.toJSONString());
                    intent.putExtra("index", currentIndex);
                    startActivity(intent);
                    return;
                }
				break;
			}
		}

        // The cache file name is built from the row's displayed uuid and type text, not from the
        // doc object.
        final TextView viewFileType = (TextView) view.findViewById(R.id.elec_doc_file_file_type);
        final TextView viewUUid = (TextView) view.findViewById(R.id.elec_doc_file_uuid);

		if(TextUtils.isEmpty(doc.getDocTransformUrl())){
			//判断文件是否已存在
			final String fileName = viewUUid.getText()+"."+viewFileType.getText().toString();
			if(FileUtils.exists(fileName)){
				String filePath = FileUtils.getFileDir()+"//"+fileName;
				FileUtils.openFile(this, filePath, viewFileType.getText().toString());
			}else{
				String url = getAppContext().getApiUrl(R.string.electronicdoc_ecp_down_url);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("resId", getResId(view));
				params.put("systemCode", billDetail.getSystemCode());

				RequestHeaders httpRequest = RequestParamsFactory.create();
				httpRequest.setUrl(url);
				httpRequest.setParams(params);
				httpRequest.setResponseType(3);
				httpRequest.setListener(new GrisResponseHandler(this,1, "附件下载中...") {
					@Override
					public void onSuccess(RequestConfig response) {
						// The response data is cast to raw bytes and saved under the cache name,
						// so the next tap finds it through FileUtils.exists.
						byte[] bytes = (byte[]) response.getData();
						String filePath = FileUtils.saveBytes(ElecDocActivity.this, fileName, bytes);
						// A failed save returns null, and then nothing is opened.
						if(filePath != null){
							FileUtils.openFile(ElecDocActivity.this, filePath, viewFileType.getText().toString());
						}
					}
					
					@Override
					public void onConnection(int downloadSize, int totalSize) {
						super.onConnection(downloadSize, totalSize);
					}
				});
				new HttpExecutor(this, httpRequest).execute();
			}
		}else{
			// A document with a transform url is never downloaded; a toast is shown and the url
			// opens in the in-app web view.
			Toast.makeText(this, "加密文件，需要在安全环境的网络环境中打开", Toast.LENGTH_SHORT).show();
			SimpleWebViewActivity.launch(this, doc.getDocTransformUrl());
		}
	}
    
    //获得文件的uuid
    private String getResId(View view){
    	// Applies the same prefix rule as parseResId, but to the uuid text shown in the tapped
    	// row.
    	String url= ((TextView) view.findViewById(R.id.elec_doc_file_uuid)).getText().toString();
		// The string is stripped only when it starts with "ccpws"; then the second
		// underscore-separated part is kept, e.g. "ccpws_123_x" becomes "123".
		if(url.indexOf("ccpws")==0){
			url=url.split("_")[1];
		}
		return url;
    }

    //取文件名中的最后一段，不含目录部分
    private String toLocalFileName(String displayName){
        // Null passes through unchanged. Otherwise the last path segment is kept, e.g. "a/b/c.pdf"
        // becomes "c.pdf", and an empty, "." or ".." name is replaced by a generated one.
        if (displayName == null) {
            return null;
        }
        String name = new File(displayName).getName();
        if (name.length() == 0 || ".".equals(name) || "..".equals(name)) {
            return FileUtils.createFileName();
        }
        return name;
    }

    private String parseResId(String url){
    	if (url.indexOf("ccpws")==0){
			url = url.split("_")[1];
		}
		return url;
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.elec_doc_upload_btn:
			// The options menu holds the camera and gallery items, inflated only when uploads are
			// allowed.
			openOptionsMenu();
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!noUpload) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.upload_photo, menu);
		}
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.upload_photo_start_camera:
			openCamera();
			break;
		case R.id.upload_photo_start_gallery:
			openFilePicker();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	private void openCamera(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Photos go to a generated name in the FileUtils directory; if storage is not ready,
		// nothing is launched.
		String path = FileUtils.createFileName();
		if (FileUtils.isStorageReady(this)) {
			String filePath = FileUtils.getFileDir() + "//" + path;
            // A file Uri is kept for reading the path back later, while the camera receives
            // FileUtils.toUri's form together with a write grant.
            pendingPhotoUri = Uri.fromFile(new File(filePath));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.toUri(this, new File(filePath)));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			// Request code 1 is handled by the camera case in onActivityResult.
			startActivityForResult(intent, 1);
		}
	}
	
	private void openFilePicker(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*"); // Get all file types.
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            // Request code 2 is handled by the picker case; if no app can handle the intent, a
            // toast is shown instead.
            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), 2);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// -1 is RESULT_OK. The remembered Uri is used rather than data, because the camera
			// writes to the EXTRA_OUTPUT location.
			if(resultCode ==-1 && pendingPhotoUri != null){
                uploadFile(new File(pendingPhotoUri.getPath()));
			}
			break;
		case 2:
			 if (resultCode == RESULT_OK && data != null) {
				 // For content Uris, a real path from the "_data" column is preferred; without
				 // that column the stream is copied into local storage under its display name and
				 // that copy is uploaded.
				 if("content".equalsIgnoreCase(data.getData().getScheme())){
					 ContentResolver contentResolver = this.getContentResolver();
					 Cursor cursor = null;
					 try {
						 cursor = getContentResolver().query(data.getData(), null, null, null, null);
						 // An empty cursor uploads nothing.
						 if (cursor.moveToFirst()){
							 int id = cursor.getColumnIndex("_data");
							 if(id >-1){
								 File file = new File(cursor.getString(id));
								 if(file.exists()){
									 uploadFile(file);
								 }else{
									 ToastUtils.showToast(this, "文件不存在");
								 }
							 }else{
								 try{
									int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
									if(columnIndex >-1){
                                        // Only the final segment of the display name is used, so
                                        // the copy never takes a directory name.
                                        String fileName = toLocalFileName(cursor.getString(columnIndex));
										InputStream inputStream = contentResolver.openInputStream(data.getData());
										if(inputStream != null){
											// A null path from saveStream means the copy failed,
											// and nothing is uploaded.
											String filePath = FileUtils.saveStream(this,fileName,inputStream);
											if(filePath != null){
												uploadFile(new File(filePath));
											}
										}
									}
								 }catch(FileNotFoundException e){
                                     ToastUtils.showToast(this, "文件不存在");
								 }
							 }
						 }
					 }finally{
						 // The cursor is closed in finally, so it is also released when an
						 // exception escapes.
						 if(cursor != null){
							 cursor.close();
						 }
					 } 
				 }else if("file".equalsIgnoreCase(data.getData().getScheme())){
					 File file = new File(data.getData().getPath());
					 uploadFile(file);
				 }
			 }
			break;

		default:
			break;
		}
	}
	
	/***
	 * 上传文件
	 * @param file
	 */
	private void uploadFile(final File file){
		// Placeholder row: the length is in whole kilobytes by integer division, e.g. 2559 bytes
		// gives "2". Inserting at index 0 shifts every existing row down by one.
		final Electronicdoc doc = new Electronicdoc();
		doc.setFileLength(String.valueOf(file.length()/1024));
	    doc.setFileName(file.getName());
	    doc.setUpload(true);
	    this.electronicdocs.add(0,doc);
	    adapter.notifyDataSetChanged();

		String url = getAppContext().getApiUrl(R.string.upload_elec_doc);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("beanId", "com.syrotro.ecp.component.contentmanage.service.context.ICollectStageContext");
		params.put("method", "saveUploadFile");
		params.put("needSave", "true");
		params.put("isScan", "true");
		params.put("nativeType", "true");
		params.put("needReturnValue", "false");
		params.put("ywKey", "fs~XTYWBILLIMAGE~"+billDetail.getYwId());
		params.put("ywid", billDetail.getBillId());
		params.put("dataType", "2");
		params.put("billType", billDetail.getTypeId());
		params.put("userCode", LoginHandle.getUser().getUserCode());
		params.put("systemCode", "GRIS");
		params.put("systemId", "00");
		params.put("dwdh", "0001");
		params.put("dateCode", System.currentTimeMillis());
		// The file goes in the "image" parameter whatever its type.
		params.put("image", file);
		
		RequestHeaders httpRequest = new RequestHeaders();
		httpRequest.setUrl(url);
		httpRequest.setParams(params);
		httpRequest.setRetryCount(1);
		httpRequest.setListener(new GrisResponseHandler(this,false,1, "正在上传附件...") {
			
			// Total size first seen by this upload; progress reports with a different total are
			// ignored.
			int initTotalSize = 0;
			
			@Override
			public void onSuccess(RequestConfig response) {
				super.onSuccess(response);
				
				// Empty response data leaves the placeholder's name and size as they were; only
				// the uploading flag is cleared below.
				if(!TextUtils.isEmpty((String) response.getData())){
					try{
						JSONArray array = JSONArray.parseArray((String) response.getData());
						if(array.size()>0){
							JSONObject json = array.getJSONObject(0);
							String resId = JsonUtils.getString(json, "resId");
							String fileName = JsonUtils.getString(json, "fileName");
							String fileType = JsonUtils.getString(json, "fileType");
							String fileLength = JsonUtils.getString(json, "fileSize");
							
							// Copies the uploaded file into the cache as resId.fileType, so a
							// later tap can open it without downloading.
							String saveFileName = resId+"."+fileType;
							FileUtils.saveStream(ElecDocActivity.this, saveFileName, new FileInputStream(file));
							doc.setUuid(resId);
							doc.setFileName(fileName);
							doc.setFileType(fileType);
							doc.setFileLength(fileLength);
						}
					}catch(Exception e){
						doc.setFileLength("上传失败");
						ToastUtils.showToast(ElecDocActivity.this, "上传失败");
					}
				}
				
				// Runs on every success path, so the row leaves the uploading state either way.
				doc.setUpload(false);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onConnection(int downloadSize, int totalSize) {
				if(initTotalSize==0||initTotalSize==totalSize){
					double totalSizeDouble = (totalSize * 1.0);
					double downloadSizeDouble = (downloadSize* 1.0);
					// Integer percent, e.g. 512 of 2048 bytes gives 25.
					int progress = (int)((downloadSizeDouble/totalSizeDouble) * 100);
					
					doc.setProgress(progress);
					adapter.notifyDataSetChanged();
					initTotalSize =totalSize;
				}
			}
			
			@Override
			public void onFailure(RequestConfig response) {
				// On failure the size shows the failure text and the uploading flag is cleared
				// before the base handler runs.
				doc.setFileLength("上传失败");
				doc.setUpload(false);
				adapter.notifyDataSetChanged();
				super.onFailure(response);
			}
			
		});
    	HttpExecutor executor = new HttpExecutor(this, httpRequest);
    	// The executor also gets an error-info handler tied to this request.
    	executor.setResponseHandler(new ErrorInfoResponseHandler(httpRequest, this));
		executor.execute();
	}
	
	@Override
	public void finish() {
		// Result code 1 is set on every exit, including a touch outside the window.
		setResult(1);
		super.finish();
	}
}
