/*
 * Builds a full-width error-report panel: a grid of report types, a description panel for one
 * type, a camera panel that collects photos, a free-text field with a length limit, and a submit
 * button. The parent drives the flow through ErrorReportListener: addPic asks it to take a photo.
 * It hands the photo back through takePhoto, then keeps it with savePhoto or drops it with
 * discardPhoto. savePhoto appends to errorReportPics, writes the file and adds a thumbnail.
 * Choosing a grid item sets errorRepType, and submit checks the picture count before passing the
 * pictures, the text and the type to confirmSubmit. clearData empties the list and the photo
 * directory, then resets the inputs through a Handler message.
 */
package com.autonavi.dvr.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.dvr.R;
import com.autonavi.dvr.adapter.ErrorReportGridViewAdapter;
import com.autonavi.dvr.bean.errorreport.ErrorReportPicBean;
import com.autonavi.dvr.rebuild.camera.ImageUtil;
import com.autonavi.dvr.utils.FileUtil;
import com.autonavi.dvr.utils.ShowSingleToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ErrorReportDialog extends LinearLayout implements TextWatcher,View.OnClickListener,AdapterView.OnItemClickListener,ErrorReportGridViewAdapter.ImageClicktListener{
    private Context mContext;
    private final RelativeLayout mContentView;
    private ErrorReportGridViewAdapter reportGridViewAdapter;
    private LinearLayout errRepOptLine,errorRepDescLine,errorCameraLine;
    private ImageView erorepBigimagDesc;
    private Button btnConfirSubmit;
    private TextView titleCameraTxview,erorepDescTextview;
    private ImageView addPicButton;
    LinearLayout addPicContainLine;
    EditText instructEdit;
    public static final int MAX_LEN = 500;
    /**
     * Pictures attached to the report, in the order they were saved; submit, the thumbnail clicks
     * and getErrorReportPicsSize all read this list.
     */
    List<ErrorReportPicBean> errorReportPics;
    ErrorReportListener errorReportListener;
    private Bitmap bitmap;
    private ErrorReportPicBean tempErrorReportPicBean;
    /**
     * Set by the parent; submit requires at least 5 pictures when this is above 50.
     */
    private float reportDistance;
    private String errorImagePath;
    
    /**
     * Returns 0 when no list exists instead of failing.
     */
    public int getErrorReportPicsSize(){
        if(errorReportPics != null){
            return errorReportPics.size();
        }else{
            return 0;
        }
    }
    
    /**
     * Bitmap staged by takePhoto until savePhoto writes it to disk or discardPhoto recycles it.
     */
    private Bitmap tempBitmap;
    private static String PIC_SUFFIX = ".jpg";
    public void setReportDistance(float distance) {
        reportDistance = distance;
    }
    
    /**
     * 添加图片
     */
    public void setErrorReportPics(){
        addPicContainLine.setVisibility(View.VISIBLE);
        // Old thumbnails are removed first, so calling this again does not duplicate the row.
        addPicContainLine.removeAllViews();
        for (int i = 0; i < errorReportPics.size(); i++){
            bitmap = FileUtil.getBitmapByPath(errorReportPics.get(i).getPicPath());
            View convertView = LayoutInflater.from(mContext).inflate(R.layout.photoitem, null);
            ImageView imageView = (ImageView)convertView.findViewById(R.id.err_rep_pic);
            imageView.setImageDrawable(new BitmapDrawable(FileUtil.getSmallBitmap(bitmap,0.1f,0.1f)));
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast holds because every list assigned to this field in this class is an
                    // ArrayList.
                    errorReportListener.picOnItemClick((ArrayList<ErrorReportPicBean>) errorReportPics,0);
                }
            });
            addPicContainLine.addView(convertView);
        }
    }
    
    public ErrorReportDialog(Context context) {
        super(context);
        mContext = context;
        // Created before any photo can be staged, so takePhoto and savePhoto find a list.
        errorReportPics = new ArrayList<ErrorReportPicBean>();

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mContentView = (RelativeLayout) inflater.inflate(R.layout.rep_error_dialog, null);
        // Must run before setConvertViewVisible, which uses btnConfirSubmit, and before the view
        // is added.
        initErrorReportDialog();
        setConvertViewVisible(true);
        this.addView(mContentView, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Directory for photos taken for the report (the one the screen creates and clearData
        // empties); takePhoto builds file paths under it.
        errorImagePath = FileUtil.getFilePath(context)+"errorpic";
    }
    public void setErrorReportListener(ErrorReportListener listener){
        errorReportListener = listener;
    }
    
    /**
     * When shown, the touch listener returns true and consumes every touch, so taps do not reach
     * views underneath. When hidden, it returns false and lets them pass.
     */
    public void setConvertViewVisible(boolean flag){
        if (flag) {
            mContentView.setVisibility(View.VISIBLE);
            mContentView.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            mContentView.setVisibility(View.GONE);
            mContentView.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }
        // Every show or hide makes submit clickable again, undoing the disable applied when a
        // report is submitted.
        btnConfirSubmit.setClickable(true);
    }
    /**
     * Finds every child view and registers this object as its click, grid-item, image-click and
     * text-change listener. All later methods depend on the fields set here.
     */
    private void initErrorReportDialog(){
        GridView gridView = (GridView)mContentView.findViewById(R.id.reason_gridview);
        reportGridViewAdapter = new ErrorReportGridViewAdapter(mContext);
        reportGridViewAdapter.setImageClicktListener(this);
        gridView.setAdapter(reportGridViewAdapter);
        errRepOptLine = (LinearLayout)mContentView.findViewById(R.id.errorrep_option_line);
        ImageView closeImageView = (ImageView)mContentView.findViewById(R.id.iv_close);
        closeImageView.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
        errorRepDescLine = (LinearLayout)mContentView.findViewById(R.id.errorrep_desc_line);
        errorCameraLine = (LinearLayout)mContentView.findViewById(R.id.errorrep_camera_line);
        ImageView cameraCloseImageView = (ImageView)mContentView.findViewById(R.id.iv_camera_close);
        cameraCloseImageView.setOnClickListener(this);
        addPicButton = (ImageView)mContentView.findViewById(R.id.add_pic_iv);
        addPicButton.setOnClickListener(this);
        addPicContainLine = (LinearLayout)mContentView.findViewById(R.id.addpic_line);
        Button errorLeftBackButton = (Button)mContentView.findViewById(R.id.errorrep_opt_left_button);
        errorLeftBackButton.setOnClickListener(this);
        Button errorCameraBackBtn = (Button)mContentView.findViewById(R.id.errorrep_camera_back_button);
        errorCameraBackBtn.setOnClickListener(this);
        erorepBigimagDesc = (ImageView)mContentView.findViewById(R.id.erorep_bigimag_desc);
        erorepBigimagDesc.setOnClickListener(this);
        erorepDescTextview = (TextView)mContentView.findViewById(R.id.erorep_desc_textview);
        btnConfirSubmit = (Button)mContentView.findViewById(R.id.confir_submit_but);
        btnConfirSubmit.setOnClickListener(this);
        instructEdit = (EditText)mContentView.findViewById(R.id.instruct_Edit);
        instructEdit.addTextChangedListener(this);
        titleCameraTxview=  (TextView)mContentView.findViewById(R.id.title_camera_txview);
    }

    @Override
    public void onClick(View v) {
        // Clicks switch between the option grid, the description panel and the camera panel, or
        // hide the whole view and notify the listener.
        switch (v.getId()) {
        case R.id.errorrep_camera_back_button:
            errorCameraLine.setVisibility(View.GONE);
            errRepOptLine.setVisibility(View.VISIBLE);
            break;
        case R.id.erorep_bigimag_desc:
            errRepOptLine.setVisibility(View.VISIBLE);
            errorRepDescLine.setVisibility(View.GONE);
            break;
        case R.id.iv_camera_close:
            setConvertViewVisible(false);
            errorReportListener.closeErrorReport();
            break;
        case R.id.add_pic_iv:
            errorCameraLine.setVisibility(View.GONE);
            errorReportListener.addPic();
            setConvertViewVisible(false);
            break;
        case R.id.confir_submit_but:
            // Submitting with no pictures only shows a toast and leaves the panel open.
            if(errorReportPics == null || errorReportPics.size() == 0){
                ShowSingleToastUtil.getInstance().showGlobalToast(
                        mContext, mContext.getString(R.string.errornopic_tip));
                break;
            }
            // Long reports need more photos. Distance 80 with 3 pictures is refused with a toast,
            // while distance 30 with 1 picture goes through.
            if(reportDistance > 50){
                if(errorReportPics.size() < 5){
                    ShowSingleToastUtil.getInstance().showGlobalToast(
                            mContext, mContext.getString(R.string.errornopic_tip_5_pics));
                    break;
                }
            }
            // Disabled before the callback so a second tap cannot submit twice.
            btnConfirSubmit.setClickable(false);
            // Passes the live picture list, the typed text and errorRepType, which stays 11 until
            // a grid item is chosen.
            errorReportListener.confirmSubmit(errorReportPics,instructEdit.getText().toString(),errorRepType);
            setConvertViewVisible(false);
            break;
        case R.id.iv_close:
            setConvertViewVisible(false);
            errorReportListener.closeErrorReport();
            break;
        case R.id.errorrep_opt_left_button:
            setConvertViewVisible(false);
            // Leaving through the option back button hides both the whole view and the option grid
            // before the listener is told.
            errRepOptLine.setVisibility(View.GONE);
            errorReportListener.onclickOptionBack();
            break;
        default:
            break;
        }
    }
    
    public void setErrorCameraVisible(boolean bvisible){
        if(bvisible){
            errorCameraLine.setVisibility(View.VISIBLE);
        }else{
            errorCameraLine.setVisibility(View.GONE);
        }
    }
    
    public void setCameraButtonVisible(boolean bvisible){
        if(bvisible){
            addPicButton.setVisibility(View.VISIBLE);
        }else{
            addPicButton.setVisibility(View.GONE);
        }
    }
    
    public void setErrRepOptlineVisible(boolean bvisible){
        if(bvisible){
            errRepOptLine.setVisibility(View.VISIBLE);
        }else{
            errRepOptLine.setVisibility(View.GONE);
        }
    }
    
    /**
     * Only stages the photo; nothing is written or listed until savePhoto. The path is
     * errorImagePath, a separator, a 17-digit timestamp in milliseconds and ".jpg".
     */
    public void takePhoto(Bitmap bitmap,float degree){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(errorImagePath).append(File.separator).append(dateFormat.format(new Date())).append(PIC_SUFFIX);
        // Recreates the list if it was ever set to null, so the following savePhoto can append to
        // it.
        if (errorReportPics == null) {
            errorReportPics = new ArrayList<ErrorReportPicBean>();
        }
        tempErrorReportPicBean = new ErrorReportPicBean();
        tempErrorReportPicBean.setPicPath(pathBuilder.toString());
        tempErrorReportPicBean.setDegree(degree);
        tempBitmap = bitmap;
    }
    
    /**
     * 丢弃自己拍的照片
     */
    public void discardPhoto(){
        // Safe to call repeatedly: the bean is dropped, and the bitmap is recycled only once
        // because the field is nulled afterwards.
        tempErrorReportPicBean = null;
        if(tempBitmap != null){
            tempBitmap.recycle();
            tempBitmap = null;
        }
    }
    
    /**
     * 保存自己拍的照片
     */
    public void savePhoto(){
        // Does nothing unless takePhoto staged a picture. Path and degree are copied into a new
        // bean that is appended to the list.
        if(tempErrorReportPicBean != null){
            ErrorReportPicBean errorReportPicBean = new ErrorReportPicBean();
            errorReportPicBean.setPicPath(tempErrorReportPicBean.getPicPath());
            errorReportPicBean.setDegree(tempErrorReportPicBean.getDegree());
            errorReportPics.add(errorReportPicBean);
            // Writes the staged bitmap to the path chosen in takePhoto; the thumbnail below is
            // made from the in-memory bitmap, not from the saved file.
            ImageUtil.saveBitmap(tempBitmap, tempErrorReportPicBean.getPicPath());
            addPicContainLine.setVisibility(View.VISIBLE);
            View converView = LayoutInflater.from(mContext).inflate(R.layout.photoitem, null);
            ImageView imageView = (ImageView)converView.findViewById(R.id.err_rep_pic);
            imageView.setImageDrawable(new BitmapDrawable(FileUtil.getSmallBitmap(tempBitmap,0.1f,0.1f)));
            converView.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    errorReportListener.picOnItemClick((ArrayList<ErrorReportPicBean>) errorReportPics,0);
                }
            });
            addPicContainLine.addView(converView);
        }
    }
    
    public static interface ErrorReportListener{
        /**
         * 关闭报错界面
         */
        void closeErrorReport();
        /**
         * 跳转到拍照界面
         */
        void addPic();
        /**
         * 确认提交
         */
        void confirmSubmit(List<ErrorReportPicBean> errReppics, String editstring ,int errorReportType);
        
        /**
         * 点击选择类型后再返回到选择页面
         */
        void onclickOptionBack();
        
        /**
         * 图片浏览界面
         * @param currentPos
         */
        void picOnItemClick(ArrayList<ErrorReportPicBean> pics,int currentPos);

    }
    /**
     * errorRepDescs, images and errorRepTypes are parallel: one grid position indexes all three,
     * and each holds 7 entries.
     */
    private int[] errorRepDescs = {R.string.errrep_typedesc_12,R.string.errrep_typedesc_13,R.string.errrep_typedesc_14,
            R.string.errrep_typedesc_15,R.string.errrep_typedesc_16,R.string.errrep_typedesc_17,R.string.errrep_typedesc_18};
    private Integer[] images = {R.drawable.roadimg_12,R.drawable.roadimg_13,R.drawable.roadimg_14,R.drawable.roadimg_15,R.drawable.roadimg_16,R.drawable.roadimg_17,R.drawable.roadimg_18};
    /**
     * Maps grid position to report type: position 0 gives 12 and position 2 gives 14.
     */
    private int[] errorRepTypes = {12,13,14,15,16,17,18};
    private int errorRepType = 11;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        errorRepDescLine.setVisibility(View.INVISIBLE);
        errRepOptLine.setVisibility(View.INVISIBLE);
        errorCameraLine.setVisibility(View.VISIBLE);
        errorRepType = errorRepTypes[position];
        if(reportGridViewAdapter != null ){
            titleCameraTxview.setText(reportGridViewAdapter.getTxts()[position]);
        }
        
    }
    @SuppressWarnings("deprecation")
    @Override
    public void onclick(int position) {
        errorRepDescLine.setVisibility(View.VISIBLE);
        errRepOptLine.setVisibility(View.INVISIBLE);
        erorepDescTextview.setText(mContext.getString(errorRepDescs[position]));
        erorepBigimagDesc.setImageResource(images[position]);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Editable editable = instructEdit.getText();
        if(getChineseLength(instructEdit.getText().toString())> MAX_LEN){
            int selEndIndex = Selection.getSelectionEnd(editable);
            String str = getChineseString(editable.toString(), MAX_LEN);
            instructEdit.setText(str);
            editable = instructEdit.getText();
            int newLen = editable.length();
            if (selEndIndex > newLen){
                selEndIndex = editable.length();
            }
            Selection.setSelection(editable, selEndIndex);
        }
    }
    /**
     * 返回中英混合字串的字符数，中文字符计为2
     * @param str 要计算长度的字串
     * @return int
     */
    public static int getChineseLength(String str){
        int valueLength = 0;  
        String chinese = "[\u0391-\uFFE5]";  
        for (int i = 0; i < str.length(); i++) {  
            /* 获取一个字符 */  
            String temp = str.substring(i, i + 1);  
            /* 判断是否为中文字符 */  
            if (temp.matches(chinese)) {  
                valueLength += 2;  
            }else{
                valueLength += 1; 
            }
        }        
        return valueLength;  
    }
    
    /**
     * 根据需要截取的字符数返回中英混合字串
     * @param str 要获取字串的数据
     * @param len 要截取的字符数
     * @return String
     */
    public static String getChineseString(String str,int len){
        StringBuilder stringBuilder = new StringBuilder();
        int valueLength = 0;  
        String chinese = "[\u0391-\uFFE5]";  
        for (int i = 0; i < str.length(); i++) {  
            /* 获取一个字符 */  
            String temp = str.substring(i, i + 1);  
            /* 判断是否为中文字符 */  
            if (temp.matches(chinese)) {  
                valueLength += 2;  
            }else{
                valueLength += 1; 
            }
            if(valueLength > len){
                break;
            }
            stringBuilder.append(temp);
        }        
        return stringBuilder.toString();
    }
    
    /**
     * Clears the list and the photo directory now; resetting the camera button, text field and
     * thumbnails is posted to mHandler and runs later.
     */
    public void clearData() {
        if(errorReportPics != null){
            errorReportPics.clear();
        }
        FileUtil.deleteAll(new File(FileUtil.getFilePath(mContext)+"errorpic"));
        mHandler.sendMessage(new Message());
    }
    /**
     * Created with no Looper argument, so it is bound to the thread that built this view, and the
     * reset runs there; the message contents are ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            setCameraButtonVisible(true);
            if (instructEdit != null) {
                instructEdit.setText("");
            }
            if (addPicContainLine != null) {
                addPicContainLine.removeAllViews();
            }
        }
    };
}
