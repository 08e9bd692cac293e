/*
 * Runs the QR scanning screen, wiring the camera scan view, back button, album button and my-code
 * entry to its scan activity. Each decoded string either leads to a result screen or is handled in
 * place. When QRCodeData.parse returns null, the raw text goes to the scan base or the default
 * result route and the activity finishes. Parsed data goes to the result handler, and scanning
 * restarts three seconds after it is done. The handler and its restart task exist from view
 * creation until onDestroyView.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.QRCodeScanActivity;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.other.QRCode.QRCodeData;
import com.norraVik.objects.other.QRCode.QRCodeDataHandler;
import com.norraVik.objmgr.list.ImageSelectManager;
import com.norraVik.serialization.QRScan.QRScanBase;

import zxing.util.ScanCallback;
import zxing.view.QRCodeScanView;

public class QRCodeScanDetailView extends BaseView
{
    private QRCodeScanActivity activity;
    private QRScanBase scanBase;

    private QRCodeScanView scanView;
    private RelativeLayout myCodeLayout;

    private ImageView backView;
    private TextView albumView = null;

    private Handler handler;
    private Runnable resumeRunnable;
    private QRCodeDataHandler resultHandler;

    public QRCodeScanDetailView()
    {
        this.setLayoutResId(R.layout.activity_qrcode_scan);
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        super.attachActivity(activity);
        // The cast means only a QRCodeScanActivity can be attached; any other activity throws
        // ClassCastException here.
        this.activity = (QRCodeScanActivity) activity;
    }

    public static QRCodeScanDetailView newInstance(BaseActivity activity)
    {
        QRCodeScanDetailView instance = new QRCodeScanDetailView();
        instance.attachActivity(activity);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        this.scanView = (QRCodeScanView) this.rootView.findViewById(R.id.scanView);
        this.myCodeLayout = (RelativeLayout) this.rootView.findViewById(R.id.myCodeRl);
        this.backView = (ImageView) this.rootView.findViewById(R.id.backIv);
        this.albumView = (TextView) this.rootView.findViewById(R.id.albumTv);

        // The my-code entry is shown or hidden only if setScanBase ran before the view was
        // created; otherwise it keeps the layout's visibility.
        if (this.scanBase != null) {
            this.myCodeLayout.setVisibility(this.scanBase.isShowMyScan() ? View.VISIBLE : View.GONE);
        }

        this.initListeners();

        return this.rootView;
    }

    public void setScanBase(QRScanBase scanBase)
    {
        this.scanBase = scanBase;
    }

    private void initListeners()
    {
        // Handler() binds to the thread creating the view, so the delayed restart runs on that
        // same thread.
        this.handler = new Handler();

        this.resumeRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // 仍处于活动状态时才重新开始扫码
                if (scanView != null && isVisibleState()) {
                    scanView.restartScan();
                }
            }
        };

        // For asynchronous handling, these callbacks drive the loading overlay, and onFinished
        // schedules the next scan.
        this.resultHandler = new QRCodeDataHandler(this.activity, new QRCodeDataHandler.Callback2()
        {
            @Override
            public void onLoadingChanged(boolean loading)
            {
                if (scanView == null) {
                    return;
                }
                if (loading) {
                    scanView.showLoading();
                } else {
                    scanView.hideLoading();
                }
            }

            @Override
            public void onFinished()
            {
                resumeScanDelayed();
            }
        });

        this.backView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity.backAndRelease();
            }
        });

        this.albumView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // 跳转相册
                ImageSelectManager mgr = activity.getMainApp().getImageSelectManager();
                // Both values go on the app-wide manager before the album opens, because nothing
                // is passed to the album screen directly.
                mgr.setSourceType(1);
                mgr.setScanBase(scanBase);
                ActivitySwitcher.openPhotoAlbum(activity);
            }
        });

        this.scanView.setScanCallback(new ScanCallback()
        {
            @Override
            public void onScanResult(String content)
            {
                Logger2.info("qrcode", "QRCodeScanDetailView scanSuccess result=" + content);
                QRCodeData qrCodeDataObj = QRCodeData.parse(content);
                // A null parse sends the raw text to a result screen after clearing history, then
                // finishes this activity, so scanning is not resumed.
                if (qrCodeDataObj == null) {
                    activity.clearActivityHistory();
                    if (scanBase != null) {
                        scanBase.switchToQRCodeResultActivity(activity, content);
                    } else {
                        QRScanBase.defaultDealResultActivity(activity, content, false);
                    }

                    activity.finish();
                    return;
                } else {
                    // handle returns false when it finished synchronously, so the restart is
                    // scheduled here. When it returns true, onFinished schedules it instead,
                    // giving one delayed restart per handled result.
                    boolean isAsync = resultHandler.handle(qrCodeDataObj);
                    if (!isAsync) {
                        resumeScanDelayed();
                        return;
                    }
                }
            }
        });

        this.myCodeLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // 跳转到MY_QR_CODE页面
                ActivitySwitcher.openQRCodeMyInfo(activity);
            }
        });
    }

    private void resumeScanDelayed()
    {
        // After onDestroyView the handler is null, so late results schedule nothing.
        if (this.handler == null) {
            return;
        }
        // Removing a pending restart first keeps at most one queued, so a second result within
        // 3000 ms pushes the restart back.
        this.handler.removeCallbacks(this.resumeRunnable);
        this.handler.postDelayed(this.resumeRunnable, 3000);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        this.scanView.resume();
    }

    public void pauseScan()
    {
        try {
            // RuntimeExceptions from pausing are printed, not propagated to the caller.
            this.scanView.pause();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        if (this.handler != null) {
            // A null token clears every pending callback, including a queued restart, so
            // resumeRunnable cannot fire after the view is gone.
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }

        this.scanView = null;
    }
}
