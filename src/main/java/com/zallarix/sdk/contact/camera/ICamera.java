package com.zallarix.sdk.contact.camera;

public interface ICamera {

    /**
     * Camera type values accepted by open and setCameraType.
     */
    int FRONT = 1;
    int BACK = 2;

    /**
     * Flash mode values accepted by setFlashMode.
     */
    int FLASH_MODE_OFF = 0;
    int FLASH_MODE_ON = 1;
    int FLASH_MODE_AUTO = 2;

    /**
     * 相机回调方法
     *
     * @param cameraCallback 相机回调
     */
    void setCameraCallback(CameraCallback cameraCallback);

    /**
     * 打开摄像头
     *
     * @param surface    预览目标
     * @param cameraType 摄像头类型
     */
    void open(Object surface, int cameraType);

    /**
     * 设置相机
     *
     * @param camera 相机
     */
    void setCameraType(int camera);

    /**
     * 关闭摄像头
     */
    void close();

    /**
     * 预览
     */
    void startPreview();

    /**
     * 停止预览
     */
    void stopPreview();

    /**
     * 拍照
     */
    void takePicture();

    /**
     * 设置闪光灯模式
     *
     * @param mode 闪光灯模式
     */
    void setFlashMode(int mode);
}
