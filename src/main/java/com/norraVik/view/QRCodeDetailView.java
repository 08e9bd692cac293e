/*
 * Shows QR code details by handing its activity and root view to a QRCodeInfoBaseItem, which fills
 * the screen. create must be used: it sets the item before attachActivity, which registers the
 * activity with the item, and onCreateView later asks the item to build the views.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.QRCodeDetailActivity;
import com.norraVik.objects.other.QRCode.QRCodeInfo.QRCodeInfoBaseItem;

public class QRCodeDetailView extends BaseView {

    private QRCodeDetailActivity detailActivity;
    private QRCodeInfoBaseItem detailItem;

    public QRCodeDetailView() {
        this.setLayoutResId(R.layout.activity_qrcode_detail);
    }

    @Override
    public void attachActivity(BaseActivity act) {
        super.attachActivity(act);
        this.detailActivity = (QRCodeDetailActivity) act;
        detailItem.registerActivity(act);
    }

    public static QRCodeDetailView create(BaseActivity activity, QRCodeInfoBaseItem info) {
        QRCodeDetailView view = new QRCodeDetailView();
        // The item is set before attaching because attachActivity calls registerActivity on it.
        view.detailItem = info;
        view.attachActivity(activity);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The item fills the inflated layout itself; this view adds no widgets of its own.
        detailItem.initView(rootView);
        return this.rootView;
    }

}
