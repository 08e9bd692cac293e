/*
 * Singleton that wires camera capture, encoder, UDP transport, decoder and RemoteFrameRenderer
 * together, and binds to VideoEngineService over AIDL. Outgoing path: capture frames reach
 * decoderCallback, go to the encoder, then through encodedCallback to transport.sendPacket.
 * Incoming path: packets go from packetCallback to mediaEngine.decode, then through
 * engineCallback.onFrame to renderer.render. Remote service callbacks supply the addresses that
 * open the transport's send and receive sessions. Expected order: startService, wait for
 * onConnected, configure, then startPlayback. A Handler reports byte counters every second.
 */
package com.zallarix.video;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Camera.CameraInfo;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.SurfaceView;

import com.zallarix.video.aidl.EngineConfig;
import com.zallarix.video.aidl.VideoEngineCallBack;
import com.zallarix.video.aidl.VideoEngineService2;
import com.zallarix.video.api.Encoder;
import com.zallarix.video.api.GlRenderer;
import com.zallarix.video.api.SurfaceRenderer;
import com.zallarix.video.api.Transport;
import com.zallarix.video.api.VideoDecoder;
import com.zallarix.video.camera.CameraHelper;
import com.zallarix.video.core.TaskExecutor;
import com.zallarix.video.core.VideoEngineService;
import com.zallarix.video.decoder.DecoderBase;
import com.zallarix.video.encoder.VideoEncoder;
import com.zallarix.video.frame.I420Frame;
import com.zallarix.video.frame.RawFrame;
import com.zallarix.video.frame.ReceiveFrame;
import com.zallarix.video.util.LogManager;
import com.zallarix.video.util.Logger2;

public class VideoClientManager {

    public static class Config {
        public String address;
        /**
         * The port is fixed and cannot be changed per config.
         */
        public final int port = 6060;
        public int userId = -1;
        public int targetId = -1;
        public int bitrate = 384;
        public int frameRate = 15;
        /**
         * Passed to VideoEncoder.create to choose the encoder implementation.
         */
        public int encodeMode = 1;

        @Override
        public String toString() {
            return " address:" + address +
            " port:" + port +
            " userId:" + userId +
            " targetId:" + targetId +
            " bitrate:" + bitrate +
            " framerate" +":" + frameRate +
            " encodeMode:" +encodeMode
            ;
        }
    }


    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     * release() sets it to null so the next call builds a new manager.
     */
    private static volatile VideoClientManager instance;
    public static VideoClientManager getInstance() {
        if (instance == null) {
            synchronized (VideoClientManager.class) {
                if (instance == null) {
                    instance = new VideoClientManager();
                }
            }
        }
        return instance;
    }

    public void setLogger(Logger2 logger2) {
        // logger2 must be non-null, since it is used directly after being installed.
        LogManager.setLogger(logger2);
        logger2.info("VideoClientManager", "Version:0.1.016");
    }

    /**
     * new Handler() binds to the calling thread's Looper, so construction must happen on a Looper
     * thread such as the main thread. The stats reporter then runs on that thread every 1000 ms.
     */
    public VideoClientManager() {
        engine = TaskExecutor.getInstance();
        engine.start();

        capture = new CameraHelper();
        renderer = new RemoteFrameRenderer();

        transport = new VideoUdpSocket();
        transport.setCallback(packetCallback);

        mediaEngine = DecoderBase.create();
        capture.setCallback(decoderCallback);
        mediaEngine.setCallback(engineCallback);
        handler = new Handler();
        handler.postDelayed(statsReporter, 1000);
    }

    public void setViews(SurfaceView localView, GLSurfaceView remoteView) {
        capture.setSurfaceView(localView);
        renderer.bindView(remoteView);
    }

    public void stop() {
        // Pauses capture and detaches the renderer view. The pacing thread, decoder and transport
        // keep running.
        playing = false;
        capture.pause();
        capture.clearSurface();
        renderer.init();
    }

    public void setFrontCamera(boolean front) {
        startCamera(front ? CameraInfo.CAMERA_FACING_FRONT : CameraInfo.CAMERA_FACING_BACK);
    }

    public void startCamera(int camera) {
        // Passes the camera-facing constant to setRotation. Setting playing lets resumeCapture
        // resume capture later.
        playing = true;
        capture.setRotation(camera);
    }

    /**
     * Each method is called on whatever thread fires the underlying callback. For example,
     * onFrameSent runs on the transport receive thread and onStatsUpdated on the Handler thread.
     */
    public static interface ClientListener {
        void onConnected();
        void onFrameSent();
        void onRemoteEvent(int userId);
        void onNetworkEvent(int code);
        void onRenderError(int code);
        void onDisconnected();
        void onRemoteStatus(int code);
        void onStatsUpdated(int sent, int receive);
        void onSizeChanged(int width, int height);
        void onBufferLevel(int value);
        void onStarted();
    }

    private ClientListener listener;
    public void setListener(ClientListener listener) {
        this.listener = listener;
    }

    private Config config;
    /**
     * Returns 0 on success, -2 when the service is not bound yet, and -1 if the remote call
     * throws. The encoder is rebuilt on every call, even when the service is missing, and the
     * callback is registered again each time.
     */
    public int configure(Config config) {
        int state = -1;
        LogManager.info("VideoClientManager", "configure config:" + config.toString());
        this.config = config;
        capture.setScaleMode(config.frameRate);
        encoder = VideoEncoder.create(config.encodeMode);
        encoder.setCallback(encodedCallback);
        encoder.configure(config.bitrate, config.frameRate);
        if (remoteService != null) {
            try {
                registerCallback();
                remoteService.setConfig(toServiceConfig(config));
                state = 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            state = -2;
        }
        return state;
    }

    public void restart() {
        stopSending();
        startPlayback();
    }

    public void stopSending() {
        // Marks stopped so later resumeCapture calls release capture first. It starts the encoder
        // if it is not running and releases capture.
        stopped = true;
        if (encoder != null && !encoder.isRunning()) {
            encoder.start();
        }
        capture.release();
    }

    public void startPlayback() {
        // config must already be set by configure when the service is bound, since config.targetId
        // is read here.
        if (remoteService != null) {
            try {
                remoteService.setMode(config.targetId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Guards against starting a second pacing thread. The decoder is likewise started only
        // once.
        if (!renderer.isReady()) {
            renderer.release();
        }
        if (!mediaEngine.isRunning()) {
            mediaEngine.start();
        }
    }

    public void resumeCapture() {
        // Once stopSending has run, every resume calls capture.release first. capture.resume
        // happens only after startCamera has set playing.
        if (stopped) {
            capture.release();
        }        
        if (playing){
        	capture.resume();
        }
    }

    public void pauseCapture() {
        capture.reset();
        capture.pause();
    }

    public void requestKeyFrame() {
        if (encoder != null) {
            encoder.requestKeyFrame();
        }
    }

    public void release() {
        // Capture stops first so no more frames reach the encoder. Nulling the encoder makes
        // decoderCallback drop any frames that still arrive. The service binding stays in place
        // until unbindService is called.
        playing = false;
        capture.stop();

        if (encoder != null) {
            encoder.release();
            encoder = null;
        }

        mediaEngine.stop();
        transport.disconnect();
        renderer.requestRender();
        handler.removeCallbacks(statsReporter);
        if (remoteService != null) {
            unregisterCallback();
        }
        instance = null;
    }

    private SurfaceRenderer capture;
    private Encoder encoder;
    private GlRenderer renderer;
    private VideoDecoder mediaEngine;
    private Transport transport;
    private TaskExecutor engine;
    
    /**
     * Plain ints updated on callback threads and reset to zero by statsReporter each second, so
     * each report covers about one second.
     */
    private int sentBytes = 0;
    private int receivedBytes = 0;
    
    private boolean stopped = false;
    private boolean playing = false;

    /**
     * Reports, resets and reschedules itself, so it repeats until release removes it from the
     * Handler.
     */
    private Runnable statsReporter = new Runnable() {

        @Override
        public void run() {
            if (listener != null) {
                listener.onStatsUpdated(sentBytes, receivedBytes);
            }
            sentBytes = receivedBytes = 0;
            handler.postDelayed(statsReporter, 1000);
        }
    };
    private Handler handler;


    private Encoder.EncodedDataCallback encodedCallback = new Encoder.EncodedDataCallback() {
        @Override
        public void onEncoded(byte[] data, int size, boolean key, int width, int height) {
            // sendPacket returns the packet length on success, 0 when sending is disabled, or a
            // negative error. Only positive results are counted.
            int ret = transport.sendPacket(data, size, key, width, height);
            if (ret > 0) {
                sentBytes += ret;
            }
        }
    };

    private VideoDecoder.DecoderCallback engineCallback = new VideoDecoder.DecoderCallback() {

        @Override
        public void onSizeChanged(int width, int height) {
            if (listener != null) {
                listener.onSizeChanged(width, height);
            }
        }

        @Override
        public void onFrame(I420Frame frame) {
            renderer.render(frame);
        }

        @Override
        public void onError(int code) {
            // Decoder errors reach the listener as network events.
            if (listener != null) {
                listener.onNetworkEvent(code);
            }
        }
    };
    private VideoEngineService2 remoteService;
    private Context context;
    /**
     * remoteService is set when the binding connects and cleared when it drops. configure and
     * startPlayback depend on it.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogManager.error("VideoClientManager", "disconnected!");
            remoteService = null;
            if (listener != null) {
                listener.onDisconnected();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogManager.error("VideoClientManager", "connected!");
            remoteService = VideoEngineService2.Stub.asInterface(service);
            if (listener != null) {
                listener.onConnected();
            }
        }
    };

    private SurfaceRenderer.RendererCallback decoderCallback = new SurfaceRenderer.RendererCallback() {

        @Override
        public void onFrame(RawFrame srcFrame) {
            // Frames are dropped while no encoder exists, that is, before configure or after
            // release.
            if (encoder != null) {
                encoder.encode(srcFrame);
            }
        }

        @Override
        public void onError(int code) {
            if (listener != null) {
                listener.onRenderError(code);
            }
        }

        @Override
        public void onStateChanged(int value) {
            if (listener != null) {
                listener.onBufferLevel(value);
            }
        }
    };

    private Transport.TransportCallback packetCallback = new Transport.TransportCallback() {
        @Override
        public void onFrameReceived(ReceiveFrame frame) {
            if (frame != null) {
                // Counts payload bytes for the stats report, then hands the frame to the decoder.
                // onFrameSent fires once per received frame.
                receivedBytes += frame.getPayloadLength();
                mediaEngine.decode(frame);
                if (listener != null) {
                    listener.onFrameSent();
                }
            }

        }
    };
    /**
     * Service callbacks arrive on binder threads. onStatus opens the send session, onBufferUpdate
     * opens the receive session, and onFrame forwards raw bytes.
     */
    private VideoEngineCallBack.Stub remoteCallback = new VideoEngineCallBack.Stub() {

        @Override
        public void onStopped() throws RemoteException {
            
        }

        @Override
        public void onStatus(String ip, int userId, int port) throws RemoteException {
            transport.connectWithRetry(ip, userId, port);
            // isConnected reflects the receive-loop flag, so the receive thread is started only on
            // the first onStatus.
            if(!transport.isConnected()) {
                transport.start();
            }
        }

        @Override
        public void onProgress(int userId) throws RemoteException {
            if (listener != null) {
                listener.onRemoteStatus(userId);
            }
        }

        @Override
        public void onPaused() throws RemoteException {}

        @Override
        public void onCompleted() throws RemoteException {
            if (listener != null) {
                listener.onStarted();
            }
        }

        @Override
        public void onStarted() throws RemoteException {}

        @Override
        public void onFrame(byte[] value) throws RemoteException {
            if (transport != null) {
                transport.send(value, value.length);
            }
        }

        @Override
        public void onBufferUpdate(String ip, int userId, int port) throws RemoteException {
            transport.connect(ip, port);
            if (listener != null) {
                listener.onRemoteEvent(userId);
            }

        }
    };

    /**
     * Returns 0 on success, -1 when the service or callback is missing, and -2 if the remote call
     * throws.
     */
    private int registerCallback() {

        int state = 0;
       
        LogManager.info("VideoClientManager", "[registerVideoCallBack] " + (remoteService != null) + " - " + (remoteCallback != null));
        if (remoteService != null && remoteCallback != null) {
            try {
                remoteService.registerCallback(remoteCallback);
            } catch (RemoteException e) {
                state = -2;
                e.printStackTrace();
            }
        } else {
            state = -1;
        }
        return state;
    }

    private int unregisterCallback() {

        int state = 0;

        LogManager.info("VideoClientManager", "[unregisterVideoCallBack] " + (remoteService != null) + " - " + (remoteCallback != null));

        if (remoteService != null && remoteCallback != null) {
            try {
                remoteService.unregisterCallback(remoteCallback);
            } catch (RemoteException e) {
                state = -2;
                e.printStackTrace();
            }
        } else {
            state = -1;
        }

        return state;
    }

    /**
     * Carries only host, port and userId; targetId is sent separately through setMode in
     * startPlayback.
     */
    private EngineConfig toServiceConfig(Config config) {
        EngineConfig result = new EngineConfig();
        result.setHost(config.address);
        result.setPort(config.port);
        result.setUserId(config.userId);
        return result;
    }

    public int startService(Context context) {
        // Returns 1 when the bind was requested, 0 if already bound and -1 if bindService fails.
        // remoteService arrives later in onServiceConnected, so a result of 1 does not mean the
        // service is ready.
        int state = 1;
        if (remoteService == null) {
            this.context = context;
            LogManager.error("VideoClientManager", "bound!");
            Intent intent = new Intent(this.context,VideoEngineService.class);
            boolean result = this.context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            if (!result) {
                LogManager.error("VideoClientManager", "bind service failed!");
            }
            if (result) {
                state = 1;
            } else {
                state = -1;
            }
        } else {
            state = 0;
        }
        return state;
    }

    public void unbindService() {
        LogManager.info("VideoClientManager", "[unbound] ");
        // Works only after startService has stored a context. remoteService is cleared here
        // because an explicit unbind does not trigger onServiceDisconnected.
        if (context != null) {
            this.context.unbindService(serviceConnection);
            this.remoteService = null;
        }
    }
}
