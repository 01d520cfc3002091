/*
 * Lets the user take a photo with the camera or pick one from the gallery, optionally crop it to a
 * square, and produces a full image plus a smaller copy in the app's private files directory,
 * reporting both through PhotoMakerCallback. onClick creates a fresh pair of working files and
 * starts the camera, the gallery or a chooser dialog. The host must forward its onActivityResult
 * here, and the request code then works as a state that moves through the steps: source, crop,
 * thumbnail and delivery. Background tasks move to the next step by calling onActivityResult with
 * the next code themselves. Activity, fragment and callback are transient, so after
 * deserialization the setters must be called before use.
 */
package com.renrenix.ext.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.renrenix.App;
import com.renrenix.L;
import com.renrenix.R;
import com.renrenix.ext.RenrenixAsyncTask;
import com.renrenix.utils.MRandom;
import com.renrenix.utils.RenrenixUtils;
import com.renrenix.utils.MemoryDrawableCache;
import com.renrenix.utils.MemoryImageCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Vector;

public class PhotoMaker implements View.OnClickListener, Serializable {
    
    private static final long serialVersionUID   = -8380679229607606004L;
    public static final String EXTRA_INSTANCE = "EXTRA_INSTANCE_PHOTOMAKER";
    
    /**
     * Request codes for the steps; GET_CROP and GET_THUMBNAILS are also passed in by this class's
     * own background tasks, not only by returning activities.
     */
    private static final int GET_FROM_CAMERA = 55434;
    private static final int GET_FROM_IMAGE = 55433;
    private static final int GET_CROP = 55435;
    private static final int GET_THUMBNAILS = 55436;
    
    /**
     * Authority given to FileProvider.getUriForFile; it has to match a FileProvider the app
     * declares, or building the content Uri fails.
     */
    private final static String FILES_AUTHORITY="com.renrenix.files";
    /**
     * clearCameraCache deletes by this prefix, so both name formats below must keep starting with
     * it.
     */
    private final static String filesPreffix="camera_";
    /**
     * Both names share one random number, e.g. 42 gives camera_42.jpg and camera_42_low.jpg.
     */
    private final static String imageFileFormat="camera_%s.jpg";
    private final static String thumbFileLowFormat="camera_%s_low.jpg";
    
    /**
     * When true, camera and gallery results pass through the crop activity before the thumbnail
     * step.
     */
    private boolean crop;
    
    /**
     * The delivered result pair: set when the GET_THUMBNAILS step succeeds or through the setters,
     * null before that and after delete().
     */
    private File image;
    private File thumb;
    
    /**
     * Every working file that was created successfully; finalize marks them for deletion, and
     * delete() drops the result files it removes.
     */
    private Vector<File> allocatedFiles=new Vector<File>();
    
    /**
     * Working pair for the current pick; each onClick replaces it, and the steps write into it
     * until it is published as image/thumb.
     */
    private File imageFile;
    private File thumbFile;
    
    /**
     * Not serialized, so these are null after deserialization until
     * setActivity/setFragment/setCallback restore them.
     */
    private transient Activity activity;
    private transient Fragment fragment;
    private transient PhotoMakerCallback callback;
    
    /**
     * A null fragment means activities are started from, and results return to, the activity; the
     * activity is required because file creation, FileProvider and intent calls all go through it.
     */
    public PhotoMaker(final Activity activity, final Fragment fragment, boolean crop, PhotoMakerCallback alertCallback) {
        if (activity == null)
            throw new IllegalArgumentException("Activity can't be null!");
        this.activity = activity;
        this.fragment = fragment;
        this.callback = alertCallback;
        this.crop = crop;
    }
    
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
        // Takes the activity from the fragment, which is null if the fragment is not attached yet.
        this.activity = fragment.getActivity();
    }
    
    public void setCallback(PhotoMakerCallback callback){
        this.callback=callback;
    }
    
    /**
     * Picks a random number and creates both empty files in getFilesDir. If the number repeats,
     * the same names are reused, and openFileOutput empties the existing files. imageFile and
     * thumbFile are set even if creating a file fails; only the files that were created are
     * tracked.
     */
    private void allocateNewFile() {
        File tempshotsPath = activity.getFilesDir();
        int r = MRandom.getInt(9999);
        String tmpFileName = String.format(imageFileFormat, r);
        String tmpFileLowName = String.format(thumbFileLowFormat, r);

        imageFile = new File(tempshotsPath, tmpFileName);
        thumbFile = new File(tempshotsPath, tmpFileLowName);

        if (createTmpFile(tmpFileName))
            allocatedFiles.add(imageFile);
        if (createTmpFile(tmpFileLowName))
            allocatedFiles.add(thumbFile);
    }
    
    // Private files: the camera and crop apps reach them only through grantFile's content Uri
    private boolean createTmpFile(String fname){
        // Opening and closing the stream creates an empty file, or empties an existing one; a
        // failure is logged and returns false.
        try {
            FileOutputStream os=activity.openFileOutput(fname,Activity.MODE_PRIVATE);
            os.close();
            return true;
        }
        catch (Exception e) {
            L.e(e);
        }
        return false;
    }
    
    @Override
    protected void finalize() throws Throwable {
        // deleteOnExit only schedules deletion for a normal VM exit; nothing is removed at this
        // point.
        for(File tmpFile:allocatedFiles)
            tmpFile.deleteOnExit();
        super.finalize();
    }
    
    public File getImage() {
        return image;
    }
    
    public File getThumb() {
        return thumb;
    }
    
    /**
     * Deletes the result files from disk and untracks them; after a successful pick these are the
     * same objects as imageFile/thumbFile.
     */
    public void delete(){
        if(image!=null){
            allocatedFiles.remove(image);
            image.delete();
            image=null;
        }
        if(thumb!=null){
            allocatedFiles.remove(thumb);
            thumb.delete();
            thumb=null;
        }
    }

    public void setImage(File image) {
        this.image=image;
    }

    public void setThumb(File thumb) {
        this.thumb=thumb;
    }

    @Override
    public void onClick(View v) {
        // A new file pair is allocated on every click, including the click that only opens the
        // chooser, so picking through the dialog allocates twice, and the first pair stays
        // tracked.
        allocateNewFile();
        int id=0;
        if(v!=null){
            id=v.getId();
            // Chooser buttons carry their dialog as tag, so the second click through this method
            // closes it.
            if (v.getTag() instanceof RenrenixDialog) {
                ((RenrenixDialog)v.getTag()).dismiss();
            }
        }
        // Without a camera the gallery is used directly and the chooser is skipped.
        if(!RenrenixUtils.isCameraPresent(activity)) id=R.id.gallery;
        if(id==R.id.camera){
            Intent newIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full image straight into imageFile through its content Uri;
            // grantFile gets this same intent so it grants access to the apps that resolve it.
            newIntent.putExtra(MediaStore.EXTRA_OUTPUT,grantFile(newIntent,imageFile));
            if(fragment!=null) fragment.startActivityForResult(newIntent,GET_FROM_CAMERA);
            else activity.startActivityForResult(newIntent,GET_FROM_CAMERA);
        }
        else if(id==R.id.gallery){
            Intent newIntent=new Intent(Intent.ACTION_GET_CONTENT);
            // The gallery returns a content Uri in the result data; nothing is written to
            // imageFile yet.
            newIntent.setType("image/*");
            if(fragment!=null) fragment.startActivityForResult(newIntent,GET_FROM_IMAGE);
            else activity.startActivityForResult(newIntent,GET_FROM_IMAGE);
        }
        else{
            RenrenixDialog dialog=new RenrenixDialog(activity);
            dialog.setTitle(R.string.photomaker_title);
            View view=LayoutInflater.from(activity).inflate(R.layout.dialog_source,null);
            View b=view.findViewById(R.id.camera);b.setOnClickListener(this);b.setTag(dialog);
            b=view.findViewById(R.id.gallery);b.setOnClickListener(this);b.setTag(dialog);
            dialog.setContentView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
            dialog.show();
        }
    }
    
    /**
     * Any result other than RESULT_OK stops the chain without calling the callback. The checks run
     * in order inside one call, so changing requestCode can pass control on to a later block in
     * the same call.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==GET_FROM_CAMERA && resultCode==Activity.RESULT_OK){
            // With crop, the crop activity reads imageFile and writes the cropped image back into
            // it. Without crop, the code is rewritten to GET_CROP so the block below starts the
            // thumbnail step in this same call.
            if(crop)crop(FileProvider.getUriForFile(activity,FILES_AUTHORITY,imageFile));
            else requestCode=GET_CROP;
        }
        if(requestCode==GET_FROM_IMAGE && resultCode==Activity.RESULT_OK && data!=null){
            Uri imageURI=null;
            // The action string is also tried as a Uri, but when both are present the data Uri
            // wins.
            if(data.getAction()!=null || data.getData()!=null){
                if(data.getAction()!=null) imageURI=Uri.parse(data.getAction());
                if(data.getData()!=null){
                    imageURI=data.getData();
                }
            }
            if(imageURI!=null){
                // Cropping reads the picked Uri directly; without crop, the content is first
                // copied into imageFile in the background.
                if(crop)crop(imageURI);
                else processOutImage(imageURI, imageFile);
            }
        }
        // imageFile now holds the final full image; the smaller copy is made from it.
        if(requestCode==GET_CROP && resultCode==Activity.RESULT_OK){
           makeThumbnail(imageFile,thumbFile);
        }
        // Publishes the working pair as the result. A failed thumbnail step arrives here with
        // RESULT_CANCELED, so image/thumb keep their old values.
        if(requestCode==GET_THUMBNAILS && resultCode==Activity.RESULT_OK){
            image=imageFile;
            thumb=thumbFile;
            if(callback!=null)callback.imageSelectSuccess(image,thumb);
        }
    }
    
    /**
     * Copies off the UI thread behind a wait dialog. Success means the file is non-empty, and it
     * starts the thumbnail step through GET_CROP; otherwise the error callback gets an
     * IOException.
     */
    private void processOutImage(final Uri uri,final File file) {
        new RenrenixAsyncTask<Void, Void, Boolean>(this){
            @Override
            protected void preExecute() {
                showProgressDialog(PhotoMaker.this.activity, PhotoMaker.this.activity.getString(R.string.wait));
            }
            @Override
            protected Boolean doInBackground(Void... params) {
                copyImageFromUriToFile(uri, file);
                // File.length() is 0 for a missing file, so a file deleted after a copy error
                // counts as failure.
                return file.length()>0;
            }
            @Override
            protected void postExecute(Boolean result) {
                if(result){
                    PhotoMaker.this.onActivityResult(GET_CROP, Activity.RESULT_OK, null);
                }
                else if(PhotoMaker.this.callback!=null){
                    PhotoMaker.this.callback.imageSelectError(new IOException("Can't copy image"));
                }
            }
        }.execute();
    }

    /**
     * On any error the message is logged and the partial file is deleted; the finally block closes
     * both streams in every path.
     */
    private void copyImageFromUriToFile(Uri uri,final File file) {
        InputStream is=null;
        FileOutputStream os=null;
        try{
            is=activity.getContentResolver().openInputStream(uri);
            os=new FileOutputStream(file);
            RenrenixUtils.isToOs(is, os);
            os.close();
            is.close();
        }
        catch (Exception e) {
            L.e(e.toString());
            closeQuietly(os);
            file.delete();
        }
        finally {
            closeQuietly(os);
            closeQuietly(is);
        }
    }

    /**
     * Ignores null and logs close errors instead of throwing them.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if(c==null) return;
        try{
            c.close();
        }
        catch (Exception e) {
            L.e(e.toString());
        }
    }
    
    /**
     * On a background thread, first rewrites `from` rotated if needRotateImage reports a nonzero
     * angle, then writes `to` as a downsampled JPEG or an exact copy. A rotation failure is logged
     * and remembered but does not stop the thumbnail, so the result can still be true.
     * lastException is reported only when the method returns false.
     */
    private void makeThumbnail(final File from,final File to){
        new RenrenixAsyncTask<Void, Void, Boolean>(this){
            Exception lastException;
            @Override
            protected void preExecute() {
                showProgressDialog(PhotoMaker.this.activity, PhotoMaker.this.activity.getString(R.string.wait));
            }
            @Override
            protected Boolean doInBackground(Void... params) {
                try{
                    int needRotate=RenrenixUtils.needRotateImage(from);
                    // Image caches are emptied and gc is requested before decoding, to leave
                    // memory for the large bitmaps.
                    MemoryImageCache.clear();
                    MemoryDrawableCache.clear();
                    System.gc();
                    if(needRotate!=0){
                        BitmapFactory.Options defaultOptions=RenrenixUtils.decodeBitmapBounds(from);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inTempStorage = new byte[14*1024];
                        // The decode sample size comes from calcSimpleSize with 1280 as the limit,
                        // so the rotated image is stored at reduced resolution.
                        options.inSampleSize = RenrenixUtils.calcSimpleSize(defaultOptions.outWidth, defaultOptions.outHeight, 1280);
                        
                        Matrix matrix = new Matrix();
                        matrix.postRotate(needRotate);
                        try{
                            Bitmap oldBmp=RenrenixUtils.decodeFile(from, options);
                            Bitmap bmp=Bitmap.createBitmap(oldBmp,0,0,oldBmp.getWidth(),oldBmp.getHeight(),matrix,false);
                            // The source bitmap is recycled right away so only the rotated copy
                            // stays in memory during compression.
                            oldBmp.recycle();
                            
                            // Overwrites the source at JPEG quality 85, so the delivered image and
                            // the thumbnail below both use the rotated pixels.
                            OutputStream os=new FileOutputStream(from);
                            bmp.compress(Bitmap.CompressFormat.JPEG, 85, os);
                            os.close();
                            bmp.recycle();
                            System.gc();
                        }
                        catch (Exception e) {
                            L.e(e);
                            lastException=e;
                        }    
                    }
                    // Bounds are read again because rotation may have swapped width and height and
                    // resampled the file.
                    BitmapFactory.Options defaultOptions=RenrenixUtils.decodeBitmapBounds(from);
                    int sampleSize = RenrenixUtils.calcSimpleSize(defaultOptions.outWidth, defaultOptions.outHeight, App.getMaxDisplayDimention());
                    // A sample size above 1 is decoded and saved at JPEG quality 70; otherwise the
                    // thumbnail is a byte-for-byte copy of the full image.
                    if (sampleSize > 1) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inTempStorage = new byte[14 * 1024];
                        options.inSampleSize = sampleSize;
                        Bitmap bmp = RenrenixUtils.decodeFile(from, options);
                        OutputStream os=new FileOutputStream(to);
                        try{
                            bmp.compress(Bitmap.CompressFormat.JPEG, 70, os);
                        }
                        finally {
                            os.close();
                        }
                        bmp.recycle();
                        System.gc();
                    }
                    else {
                        InputStream is=new FileInputStream(from);
                        try{
                            OutputStream os=new FileOutputStream(to);
                            try{
                                RenrenixUtils.isToOs(is, os);
                            }
                            finally {
                                os.close();
                            }
                        }
                        finally {
                            is.close();
                        }
                    }
                    return true;
                }
                catch (Exception e) {
                    L.e(e);
                    lastException=e;
                }
                return false;
            }
            @Override
            protected void postExecute(Boolean result) {
                // Both outcomes go back through onActivityResult; the cancelled code leaves the
                // result unchanged, and then the error callback receives the exception that was
                // caught.
                if(result){
                    PhotoMaker.this.onActivityResult(GET_THUMBNAILS, Activity.RESULT_OK, null);
                }
                else {
                    PhotoMaker.this.onActivityResult(GET_THUMBNAILS, Activity.RESULT_CANCELED, null);
                    if(PhotoMaker.this.callback!=null){
                        PhotoMaker.this.callback.imageSelectError(lastException);
                    }
                }
            }
        }.execute();
    }
    
    /**
     * Starts the crop activity with a 1:1 aspect ratio and output into imageFile. On the camera
     * path the input Uri is imageFile itself, so the crop reads and writes the same file.
     */
    private void crop(Uri uri) {
        Intent newIntent = new Intent("com.android.camera.action.CROP");
        newIntent.setDataAndType(uri, "image/*");
        newIntent.putExtra("aspectX", 1);
        newIntent.putExtra("aspectY", 1);
        newIntent.putExtra(MediaStore.EXTRA_OUTPUT, grantFile(newIntent,imageFile));
        if(fragment!=null) fragment.startActivityForResult(newIntent,GET_CROP);
        else activity.startActivityForResult(newIntent,GET_CROP);
    }

    // Lets each app that handles the intent read and write the file through its content Uri
    private Uri grantFile(Intent intent, File file) {
        Uri uri = FileProvider.getUriForFile(activity, FILES_AUTHORITY, file);
        // Only apps that resolve the intent with MATCH_DEFAULT_ONLY at this moment receive the
        // read and write grant.
        for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY))
            activity.grantUriPermission(info.activityInfo.packageName, uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return uri;
    }
    
    /**
     * Success passes the full image and the smaller copy; on the thumbnail path, the error carries
     * the exception that stopped it.
     */
    public interface PhotoMakerCallback {
        public void imageSelectSuccess(File image,File thumb);
        public void imageSelectError(Exception e);
    }

    /**
     * Deletes every file with the camera_ prefix in the files directory, including working or
     * result files still held by a live PhotoMaker.
     */
    public static void clearCameraCache(Context context){
        File[] files=context.getFilesDir().listFiles();
        for(File file:files){
            if(file.getName().startsWith(filesPreffix)){
                file.delete();
            }
        }
    }
}
