/*
 * Fetches the full memo label list under code 1602 and reconciles it with the labels held locally.
 * onRespond takes the current online labels out of MemorandumBG and walks the reply's id and name
 * pairs, reusing or creating each label and putting it back. Old labels left unmatched are
 * deleted, and the ids those deletions return are gathered. The list is then sorted, written to
 * the database and reported to the foreground.
 */
package com.norraVik.protocol.memorandum;

import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.LabelItem;
import com.norraVik.objmgr.background.MemorandumBG;
import com.norraVik.protocol.ProtocolBase;

import java.util.HashSet;
import java.util.Set;

public class GetMemoLabelProtocol extends ProtocolBase {

	public GetMemoLabelProtocol(CoService service) {
		super(1602, service);
	}

	/**
	 * onSend writes nothing, so the request body is empty.
	 */
	public static void request() {
		CoService.getInstance().getProtocolHandler().getCCProtocol(1602).send();
	}

	@Override
	public boolean onSend(WriteBuffer wb) {
		return true;
	}

	@Override
	public void onRespond(ReadBuffer rb) {

		int count = rb.readShort();
		Logger2.info("richEditText", "NsGetMemoLabel(onRespond) : " + count);
		MemorandumBG bg = m_service.getObjectManager().getMemorandumBG();

		// Each label found in the reply is removed from oldLabels in the loop, so whatever remains
		// afterwards is gone from the server; e.g. old {1,2,3} and reply {1,3,4} leaves 2 to
		// delete, while 4 is new.
		HashList<Integer, LabelItem> oldLabels = bg.removeAllOnlineLabel();
		Set<Integer> deletedIds = new HashSet<Integer>();

		HashList<Integer, LabelItem> changedLabels = new HashList<Integer, LabelItem>();
		for (int i = 0; i < count; i++) {

			int id = rb.readInt();
			String name = rb.readUtf8String();

			LabelItem label = oldLabels.remove(id);
			if (label == null) {

				label = bg.getMemoLabel(id, name);
			} else {

				// A reused label counts as changed only when its name differs.
				if (!name.equals(label.getLabelName())) {

					label.setLabelName(name);
					changedLabels.append(id, label);
				}
			}

			label.setLabelColor(0);
			bg.putMemoLabel(id, label);
		}

		// 更新修改过的分类id列表
		bg.replaceLabelList(changedLabels);

		// 还存在的老分类项，都被删除了
		if (0 < oldLabels.size()) {

			for (Integer id : oldLabels.keys()) {

				// The ids returned by each deletion are collected and passed to
				// notifyFGGetMemoInfo.
				deletedIds.addAll(bg.deleteLabel(id));
			}
		}

		// 将分组数据排序
		bg.sortMemoLabelList();

		// 更新分类数据到db
		bg.replaceMemoLabelListToDB();

		bg.notifyFGGetMemoInfo(deletedIds);
		bg.notifyFGLabelList();
	}
}
