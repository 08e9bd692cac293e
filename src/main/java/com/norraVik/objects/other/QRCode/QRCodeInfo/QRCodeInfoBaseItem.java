/*
 * Base for the QR info cards: it binds the name, id, avatar and QR views and wires the save row.
 * Subclasses call initView first so these fields are bound before they fill them.
 */
package com.norraVik.objects.other.QRCode.QRCodeInfo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.misc.BitmapSaver;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.objects.other.BaseItem;

public class QRCodeInfoBaseItem extends BaseItem {
	transient TextView mTvId;
	transient TextView mTvName;
	transient ImageView mIvQRCode;
	transient ImageView mIvHead;

	/**
	 * Size argument that both info subclasses pass to the QR generator.
	 */
	static final int QROCE_WIDTH_AND_HEIGHT = 600;

	QRCodeInfoBaseItem(int titleResId) {
		super(titleResId);
	}

	public void initView(View rootView) {
		mTvName = (TextView) rootView.findViewById(R.id.nameTv);
		mTvId = (TextView) rootView.findViewById(R.id.idTv);
		mIvHead = (ImageView) rootView.findViewById(R.id.headIv);
		mIvQRCode = (ImageView) rootView.findViewById(R.id.qrCodeIv);

		View saveRlView = rootView.findViewById(R.id.saveRl);
		// Final so the click listener can capture it; only this content area is captured and
		// saved, not the whole root view.
		final View contentView = rootView.findViewById(R.id.contentRl);

		saveRlView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsHelper.recordEvent(10033, 0);
				boolean result = FileUtil3.saveBitmapToAlbum(mAct, BitmapSaver.captureView(contentView));
				mAct.showToastRes(result == true ? R.string.copy_success2 : R.string.save_fail_unknown);
			}
		});

	}

}
