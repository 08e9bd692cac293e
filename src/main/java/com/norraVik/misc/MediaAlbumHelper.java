/*
 * Queries the device media store for images and videos and caches them, grouped by folder, in one
 * shared instance. init must run first to supply the content resolver. getImageBuckets and
 * getVideoBuckets then query on first use or when reload is requested, and otherwise return the
 * cached groups. Image loading first maps each image id to its thumbnail file path, then fills one
 * folder per bucket id plus a "latest" folder kept under key "-1". Static helpers fetch a video's
 * mini thumbnail and turn a content Uri into a file Uri.
 */
package com.norraVik.misc;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.provider.MediaStore.Video;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.MainApp;
import com.norraVik.viewData.ImageFolder;
import com.norraVik.viewData.ImageItem;
import com.norraVik.viewData.VideoGroup;
import com.norraVik.viewData.VideoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map.Entry;

public class MediaAlbumHelper {
    final String	tag	= getClass().getSimpleName();

    /** instance */
    private static MediaAlbumHelper instance;

    /** 客户端上下文 */
    private Context context;

    /** 内容解析器 */
    private ContentResolver contentResolver;

    /** 所有缩略图路径，key为图片id */
    private HashMap<String, String>	thumbnailPaths = new HashMap<String, String>();

    /** 图片数据行 */
    private List<HashMap<String, String>> cursorRows = new ArrayList<HashMap<String, String>>();

    /** 图片文件夹列表，包括最新图片列表项，其中 key为文件夹id(最新图片为-1)，value为文件夹实例 */
    private HashMap<String, ImageFolder> imageBuckets = new HashMap<String, ImageFolder>();

    /**
     * Video groups keyed by bucket id, filled by loadVideos and emptied before each reload.
     */
    private HashMap<String, VideoGroup> videoBuckets = new HashMap<String, VideoGroup>();

    /** 图片是否已载入 */
    private boolean	imagesLoaded = false;

    /** 视频是否已载入 */
    private boolean	videosLoaded = false;


    /** 私有构造方法 */
    private MediaAlbumHelper(){}

    /** 获取MediaAlbumHelper实例 */
    public static MediaAlbumHelper getInstance() {
        // Created on the first call; every later call returns that same object.
        if(instance == null){
            instance = new MediaAlbumHelper();
        }
        return instance;
    }

    /**
     * 初始化
     * 1. 创建系统内容解析器
     * @param context 系统上下文环境
     */
    public void	init(Context context){
        // Only the first context is kept, and later calls are ignored, so the resolver is created
        // once.
        if(this.context == null){
            this.context = context;
            this.contentResolver = context.getContentResolver();
        }
    }

    //----- 缩略图加载相关方法

    /** 加载缩略图信息 */
    private void	loadThumbnails(){
        final String[] projection = new String[]{ Thumbnails._ID, Thumbnails.IMAGE_ID,
                Thumbnails.DATA };
        // 查询数据
        Cursor cursor = contentResolver.query(
                Thumbnails.EXTERNAL_CONTENT_URI, projection,
                null, null, null);
        // A null cursor leaves the thumbnail map as it was.
        if(cursor != null){
            readThumbnails(cursor);
        }
    }

    /** 读取缩略图信息，并缓存 */
    private void	readThumbnails(Cursor cursor){
        // 根据读取的列名，获取列索引
        if(cursor.moveToFirst()){
            int thumbIdIndex = cursor.getColumnIndex(Thumbnails._ID);
            int imageIdIndex = cursor.getColumnIndex(Thumbnails.IMAGE_ID);
            int dataIndex = cursor.getColumnIndex(Thumbnails.DATA);
            do{
                String thumbId = "" + cursor.getInt(thumbIdIndex);
                String imageId = "" + cursor.getInt(imageIdIndex);
                String path = cursor.getString(dataIndex);
                // Keyed by image id, so when several thumbnail rows share one image the last row
                // read wins; loadImages looks thumbnails up by the image's _ID.
                this.thumbnailPaths.put(imageId, path);
            }while (cursor.moveToNext());
        }
        // 关闭cursor
        cursor.close();
    }

    //----- 图片相关方法

    /** 加载图片信息，并缓存图片信息 */
    private void	loadImages(){
        long timeStart = System.currentTimeMillis();

        // 加载缩略图信息
        this.loadThumbnails();

        final String[] projections = new String[]{ Media._ID, Media.BUCKET_ID,
                Media.PICASA_ID, Media.DATA, Media.DISPLAY_NAME,
                Media.TITLE, Media.SIZE, Media.BUCKET_DISPLAY_NAME, Media.DATE_ADDED,
                Media.DATE_MODIFIED };
        // Keeps only rows whose file path contains a dot.
        final String imageConditions = "_data  LIKE '%.%' ";
        Cursor cursor = contentResolver.query(
                Media.EXTERNAL_CONTENT_URI,
                projections, imageConditions, null, null);
        if (cursor != null) {
            // 读取查询的数据
            if(cursor.moveToFirst()){
                // getColumnIndexOrThrow throws IllegalArgumentException for an absent column
                // instead of returning -1.
                int photoIDIndex = cursor.getColumnIndexOrThrow(Media._ID);
                final int photoPathIndex = cursor.getColumnIndexOrThrow(Media.DATA);
                final int photoNameIndex = cursor.getColumnIndexOrThrow(Media.DISPLAY_NAME);
                final int photoTitleIndex = cursor.getColumnIndexOrThrow(Media.TITLE);
                int photoSizeIndex = cursor.getColumnIndexOrThrow(Media.SIZE);
                final int bucketDisplayNameIndex = cursor.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME);
                final int bucketIdIndex = cursor.getColumnIndexOrThrow(Media.BUCKET_ID);
                int picasaIdIndex = cursor.getColumnIndexOrThrow(Media.PICASA_ID);
                int dateAddedIndex = cursor.getColumnIndexOrThrow(Media.DATE_ADDED);
                int dateModifiedIndex = cursor.getColumnIndexOrThrow(Media.DATE_MODIFIED);

                int count = cursor.getCount();

                //-- 追加最新图片列表项
                ImageFolder latestFolder = new ImageFolder();
                latestFolder.setImages(new LinkedList<ImageItem>());
                // 设置最新图片文件夹名称为"最新图片";
                latestFolder.setFolderPath("最新图片");
                // 设置最大显示照片数量
                latestFolder.setMaxCount(200);
                // 设置最新图片列表项为虚拟文件夹名称为"-1";
                latestFolder.setFolderName("-1");

                do {
                    String _id = cursor.getString(photoIDIndex);
                    String name = cursor.getString(photoNameIndex);
                    String path = cursor.getString(photoPathIndex);
                    String title = cursor.getString(photoTitleIndex);
                    long size = cursor.getLong(photoSizeIndex);
                    String	bucketName = cursor.getString(bucketDisplayNameIndex);
                    String bucketId = cursor.getString(bucketIdIndex);
                    String picasaId = cursor.getString(picasaIdIndex);
                    long _dateAdded = cursor.getLong(dateAddedIndex);
                    long _dateModified = cursor.getLong(dateModifiedIndex);

                    // Rows without a bucket id are skipped, so they appear neither in a folder of
                    // their own nor in the latest folder.
                    if(bucketId != null){
                        // 先尝试获取图片文件夹实例
                        ImageFolder folder = this.imageBuckets.get(bucketId);
                        // The first image seen for a bucket creates its folder, with the bucket's
                        // display name as the path and the bucket id as the name.
                        if(folder == null){
                            folder = new ImageFolder();
                            this.imageBuckets.put(bucketId, folder);
                            // 设置该文件夹相关数据
                            folder.setImages(new LinkedList<ImageItem>());
                            folder.setFolderPath(bucketName);
                            folder.setFolderName(bucketId);
                        }

                        // 添加图片信息到列表中
                        ImageItem image = new ImageItem();
                        image.setImageId(_id);
                        image.setImagePath(path);
                        // The long dates are narrowed to int for ImageItem's setters.
                        image.setDateAdded((int)_dateAdded);
                        // This is null when loadThumbnails found no thumbnail row for this image
                        // id.
                        image.setThumbnailPath(this.thumbnailPaths.get(_id));
                        image.setModifiedTime((int)_dateModified);
                        image.setSize(size);
                        folder.getImages().add(image);

                        // 按时间顺序完成最新图片数据添加
                        latestFolder.addImageByTime(image);
                    }
                } while (cursor.moveToNext());

                // 将最新图片项添加到文件夹列表中
                if(latestFolder.getImages().size() >= 0){
                    // Reached only after at least one row was read, and stored under "-1" even if
                    // every row was skipped.
                    this.imageBuckets.put("-1", latestFolder);
                }
            }
            cursor.close();
        }

        // Set even when the query returned no cursor, so a later call without reload does not
        // query again.
        this.imagesLoaded = true;

        long timeEnd = System.currentTimeMillis();
        Logger2.debug("use time: " + (timeEnd - timeStart) + " ms");
    }

    /**
     * 加载所有图片文件夹
     * @param reload 是否重新加载所有图片文件夹
     * @return 图片文件夹列表
     */
    public List<ImageFolder> getImageBuckets(boolean reload){
        boolean needToReload = reload;
        // The condition reduces to reload || !imagesLoaded; e.g. reload=false after a completed
        // load skips the query and reuses the cached folders. Clearing first keeps folders from an
        // earlier load from surviving.
        if((!reload && !imagesLoaded) || reload){
            imageBuckets.clear();
            needToReload = true;
        }

        if(needToReload){
            this.loadImages();
        }

        // Copying through HashList keeps the HashMap's iteration order, which is unspecified, so
        // the folders, "-1" included, come back in no particular order.
        HashList<String, ImageFolder>	disorder = new HashList<String, ImageFolder>();
        for(Entry<String, ImageFolder> entry : imageBuckets.entrySet()){
            disorder.append(entry.getKey(), entry.getValue());
        }

        return disorder.values();
    }

    //----- 视频相关方法

    /** 加载视频信息 */
    private void loadVideos(){
        long timeStart = System.currentTimeMillis();

        // 加载缩略图信息
        this.loadThumbnails();

        // 查找系统所有的视频
        final String[] projections = new String[]{ Video.Media._ID, Video.Media.ALBUM, Video.Media.BUCKET_DISPLAY_NAME, Video.Media.BUCKET_ID,
                Video.Media.DATA, Video.Media.DATE_MODIFIED, Video.Media.DISPLAY_NAME, Video.Media.SIZE };
        Cursor cursor = contentResolver.query(
                Video.Media.EXTERNAL_CONTENT_URI,
                projections, null, null, null);
        Logger2.debug("AlbumHelper, 查找视频集合, size=" + ((cursor == null)?"null":cursor.getCount()));
        VideoGroup group;
        VideoItem video;
        if(cursor != null){
            if(cursor.moveToFirst()){
                // getColumnIndex returns -1 for a missing column instead of throwing, unlike the
                // calls used in the image query.
                int videoIDIndex = cursor.getColumnIndex(Video.Media._ID);
                int videoAlbumIndex = cursor.getColumnIndex(Video.Media.ALBUM);
                int videoBucketNameIndex = cursor.getColumnIndex(Video.Media.BUCKET_DISPLAY_NAME);
                int videoBucketIdIndex = cursor.getColumnIndex(Video.Media.BUCKET_ID);
                int videoPathIndex = cursor.getColumnIndex(Video.Media.DATA);
                int videoDataModifiedIndex = cursor.getColumnIndex(Video.Media.DATE_MODIFIED);
                int videoDisplayNameIndex = cursor.getColumnIndex(Video.Media.DISPLAY_NAME);
                int videoSizeIndex = cursor.getColumnIndex(Video.Media.SIZE);

                int count = cursor.getCount();
                do{
                    String _id = cursor.getString(videoIDIndex);
                    String album = cursor.getString(videoAlbumIndex);
                    String filePath = cursor.getString(videoPathIndex);
                    long modifyDate = cursor.getLong(videoDataModifiedIndex);
                    String videoName = cursor.getString(videoDisplayNameIndex);
                    long size = cursor.getLong(videoSizeIndex);
                    String bucketId = cursor.getString(videoBucketIdIndex);
                    String bucketName = cursor.getString(videoBucketNameIndex);

                    // 获取当前视频所属文件夹
                    group = videoBuckets.get(bucketId);
                    if(group == null){
                        group = new VideoGroup();
                        // 添加至视频分组集合中
                        videoBuckets.put(bucketId, group);
                        group.setVideos(new ArrayList<VideoItem>());
                        group.setName(bucketName);
                    }

                    // Counts each video added to this group.
                    group.incrementCount();

                    // 构造VideoItem
                    video = new VideoItem();
                    video.setVideoId(_id);
                    video.setModifyDate(modifyDate);
                    video.setFileSize(size);
                    video.setFileName(videoName);
                    video.setFilePath(filePath);
                    // No thumbnail path is set here; getVideoThumbnail fetches a thumbnail from
                    // the video id when asked.
                    video.setImagePath("");
                    // 添加至当前group中
                    group.getVideos().add(video);
                }while(cursor.moveToNext());
            }
            cursor.close();
        }

        this.videosLoaded = true;

        long timeEnd = System.currentTimeMillis();
        Logger2.debug("use time: " + (timeEnd - timeStart) + " ms");
    }

    /**
     * 获取系统中所有视频文件夹
     * @param reload 是否重新从系统加载所需要的数据
     * @return 系统中所有视频文件夹描述数据
     */
    public List<VideoGroup> getVideoBuckets(boolean reload){
        boolean needToReload = reload;
        // Same rule as for images: loads when reload is true or nothing has been loaded yet,
        // emptying the cached groups first.
        if((!reload && !videosLoaded) || reload){
            videoBuckets.clear();
            needToReload = true;
        }

        if(needToReload){
            this.loadVideos();
        }

        // Each call returns a new list, in the map's unspecified iteration order.
        List<VideoGroup> list = new ArrayList<VideoGroup>();
        for(Entry<String, VideoGroup> entry : this.videoBuckets.entrySet()){
            list.add(entry.getValue());
        }
        return list;
    }


    //----- 视频缩略图相关
    public static Bitmap getVideoThumbnail(MainApp app, String videoId){
        Bitmap bitmap = null;
        try{
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // A non-numeric id throws NumberFormatException, which is caught below so the call
            // returns null.
            int _videoId = Integer.parseInt(videoId);
            // MINI_KIND asks the media store for its small thumbnail, decoded as ARGB_8888 with
            // the options above.
            bitmap = Video.Thumbnails.getThumbnail(app.getContentResolver(), _videoId,
                    Video.Thumbnails.MINI_KIND, options);
            Logger2.debug("视频首帧获取, bitmap=" + ((bitmap == null)?"null":bitmap.getHeight()));
        }catch (Exception e){
            e.printStackTrace();
            Logger2.error("视频首帧获取, error = " + e.getMessage());
            bitmap = null;
        }

        return bitmap;
    }

    //----- 通过uri获取路径
    /**
     * 通过uri获取路径
     * @param activity 调用方Activity
     * @param contentUri uri
     * @return 带前缀的uri
     */
    static public Uri getPathFromUri(BaseActivity activity, Uri contentUri){
        if(activity != null && contentUri != null){
            try{
                String[] projection = {Media.DATA};
                // managedQuery ties the cursor to the activity's lifecycle, so it is not closed
                // here.
                android.database.Cursor cursor = activity.managedQuery(contentUri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(Media.DATA);
                cursor.moveToFirst();
                // Builds a file Uri from the DATA path; on any failure, such as a query with no
                // row, the original Uri is returned unchanged.
                contentUri = Uri.parse("file://" + cursor.getString(column_index));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return contentUri;
    }

    /**
     * 获取图片文件夹
     * @param bucketId 文件夹id
     * @return 文件夹描述对象
     */
    public ImageFolder getImageBucket(String bucketId){
        // Reads only the cache: this is null until getImageBuckets has loaded, and "-1" returns
        // the latest folder.
        return this.imageBuckets.get(bucketId);
    }
}
