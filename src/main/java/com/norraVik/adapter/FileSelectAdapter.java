/*
 * Lists the entries of one directory in a RecyclerView, newest first, and supports
 * multi-selection. The constructor calls reload, which resets selection, lists the directory,
 * reuses cached items by absolute path and sorts them by time. Taps toggle an entry's selection in
 * select mode and are forwarded to the listener otherwise. Long taps are forwarded only outside
 * select mode. Each selection change or deletion ends in notifySelectionChanged, which refreshes
 * the rows and reports the mode and counts.
 */
package com.norraVik.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.HashList;
import com.norraVik.misc.ObjectComparator;
import com.norraVik.objmgr.list.FileSelectManager.WebFileItem;

import java.io.File;
import java.util.Hashtable;

/**
 * 文件选择Adapter
 */

public class FileSelectAdapter extends ClickableRecyclerAdapter {

	class FileSelectViewHolder extends RecyclerView.ViewHolder {
		private ImageView selectIcon = null;
		private ImageView typeIcon = null;
		private TextView nameView = null;
		private TextView sizeView = null;
		private TextView timeView = null;
		private RelativeLayout selectLayout = null;
		private LinearLayout sizeTimeLayout = null;

		private WebFileItem fileItem = null;

		FileSelectViewHolder(View view) {
			super(view);

			this.typeIcon = (ImageView) view.findViewById(R.id.type);
			this.nameView = (TextView) view.findViewById(R.id.filename);
			this.sizeView = (TextView) view.findViewById(R.id.filesize);
			this.timeView = (TextView) view.findViewById(R.id.filetime);
			this.selectIcon = (ImageView) view.findViewById(R.id.select);
			this.selectLayout = (RelativeLayout) view
					.findViewById(R.id.relativelayout_select);
			this.sizeTimeLayout = (LinearLayout) view
					.findViewById(R.id.relativelayout_size_and_time);
		}

		void bind(WebFileItem fileItem) {
			if (fileItem == null) {
				return;
			}

			this.fileItem = fileItem;
			// Items are loaded lazily on bind if reload has not already loaded them.
			if (!this.fileItem.isLoaded()) {
				this.fileItem.load();
			}

			this.typeIcon.setImageResource(this.fileItem.getFileType());
			this.nameView.setText(this.fileItem.getName());
			this.sizeView.setText(this.fileItem.getSizeText());
			this.timeView.setText(this.fileItem.getTimeText());

			// Directories hide the size and time line; files show it.
			if (this.fileItem.isDirectory()) {
				this.sizeTimeLayout.setVisibility(View.GONE);
			} else {
				this.sizeTimeLayout.setVisibility(View.VISIBLE);
			}

			if (FileSelectAdapter.this.selectMode) {
				this.selectLayout.setVisibility(View.VISIBLE);
				
				// Selection is keyed by the same absolute path used as the key in allFiles.
				if (FileSelectAdapter.this.selectedFiles
						.containsKey(this.fileItem.getPath())) {
					this.selectIcon
							.setImageResource(R.drawable.photo_item_selected);
				} else {
					this.selectIcon
							.setImageResource(R.drawable.photo_item_unselected);
				}
			} else {
				this.selectLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Keyed by absolute path and kept across reloads, so a path listed again reuses the same item
	 * object; the adapter never removes entries.
	 */
	private Hashtable<String, WebFileItem> fileItemCache = null;
	private LayoutInflater inflater = null;

	/**
	 * Holds the directory's entries keyed by path, with position order set by the time sort in
	 * reload.
	 */
	private HashList<String, WebFileItem> allFiles = null;

	private boolean selectMode = false;
	/**
	 * Cleared by reload and by toggleSelectMode, and may be replaced with a copy of allFiles in
	 * toggleSelectAll.
	 */
	private HashList<String, WebFileItem> selectedFiles = null;
	
	private String rootPath = null;

	private FileSelectListener listener = null;

	public interface FileSelectListener {
		void onSelectionChanged(boolean selectMode, int allNum, int selectedNum);

		void onFileClick(WebFileItem file);

		void onFileLongClick(WebFileItem file);
	}

	public FileSelectAdapter(BaseActivity baseActivity, String rootPath) {
		this.inflater = baseActivity.getLayoutInflater();
		this.rootPath = rootPath;

		this.fileItemCache = new Hashtable<String, WebFileItem>();

		this.allFiles = new HashList<String, WebFileItem>();
		this.selectedFiles = new HashList<String, WebFileItem>();
		reload();

		setupItemClickListener();
	}

	public String getRootPath() {
		return this.rootPath;
	}
	
	/**
	 * Returns the cached item for the path, creating and caching one on first use.
	 */
	private WebFileItem getOrCreateFile(String filePath) {
		WebFileItem file = this.fileItemCache.get(filePath);
		if (file == null) {
			file = new WebFileItem(filePath);
			this.fileItemCache.put(filePath, file);
		}
		return file;
	}

	private void reload() {
		// Select mode and both lists are reset before the early returns, so a null, missing or
		// non-directory root gives an empty list outside select mode.
		this.selectMode = false;

		this.selectedFiles.clear();
		this.allFiles.clear();

		if (this.rootPath == null) {
			return;
		}

		File rootDir = new File(this.rootPath);
		if (!rootDir.exists() || rootDir.isFile()) {
			return;
		}

		String[] allFileNames = FileUtil3.listFileNames(this.rootPath);
		if (allFileNames == null) {
			return;
		}

		for (String singleFileName : allFileNames) {

			// Full paths are built from rootDir and the listed name, so cache and selection keys
			// are absolute paths.
			String filePath = new File(rootDir, singleFileName).getAbsolutePath();
			WebFileItem file = getOrCreateFile(filePath);
			if (!file.isLoaded()) {
				file.load();
			}
			this.allFiles.append(filePath, file);
		}

		//按时间倒序排序
		this.allFiles.sortByValue(new ObjectComparator<WebFileItem>() {
			@Override
			public int compare(WebFileItem object1, WebFileItem object2) {
				return object2.getTime() - object1.getTime();
			}
		});
	}

	private void setupItemClickListener() {
		this.setClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				WebFileItem file = getFileAt(position);
				if (file == null) {
					return;
				}

				if (FileSelectAdapter.this.selectMode) {
					// Removing first and appending only when nothing was removed toggles the
					// entry: a selected path is dropped and an unselected one is added.
					WebFileItem removedFile = FileSelectAdapter.this.selectedFiles
							.remove(file.getPath());
					if (removedFile == null) {
						FileSelectAdapter.this.selectedFiles.append(file.getPath(), file);
					}

					FileSelectAdapter.this.notifySelectionChanged();
				} else {
					if (FileSelectAdapter.this.listener != null) {
						FileSelectAdapter.this.listener.onFileClick(file);
					}
				}
			}

			@Override
			public void onItemLongClick(View view, int position) {
				// Long taps are ignored entirely while in select mode.
				if (!FileSelectAdapter.this.selectMode) {
					WebFileItem file = FileSelectAdapter.this.getFileAt(position);
					if (file == null) {
						return;
					}

					if (FileSelectAdapter.this.listener != null) {
						FileSelectAdapter.this.listener.onFileLongClick(file);
					}
				}
			}

		});
	}

	public void setListener(FileSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * Entering or leaving select mode always starts from an empty selection.
	 */
	public void toggleSelectMode() {
		this.selectMode = !this.selectMode;
		this.selectedFiles.clear();

		this.notifySelectionChanged();
	}

	/**
	 * Outside select mode this only refreshes the rows and reports. Inside it, a full selection is
	 * cleared and anything less becomes a copy of every file. For example, with 5 files, 5
	 * selected becomes 0 and 3 selected becomes 5.
	 */
	public void toggleSelectAll() {
		if (!this.selectMode) {
			this.notifySelectionChanged();
			return;
		}

		// Comparing sizes works because selected keys are always taken from entries in allFiles.
		boolean selectedAll = this.selectedFiles.size() == this.allFiles.size();

		this.selectedFiles.clear();
		if (!selectedAll) {
			this.selectedFiles = this.allFiles.copy();
		}

		this.notifySelectionChanged();
	}

	/**
	 * Reloads whether or not the delete succeeded. Reloading also leaves select mode and clears
	 * the selection before listeners are notified.
	 */
	public boolean deleteFile(@NonNull WebFileItem file) {
		boolean isSucceed = FileUtil3.deleteFile(file.getPath());


		this.reload();
		this.notifySelectionChanged();

		return isSucceed;
	}

	public boolean deleteSelectedFiles() {
		boolean isSucceeded = true;

		// Deletion continues past failures; the result is true only if every delete succeeded, and
		// an empty selection returns true.
		for (String filePath : this.selectedFiles.keys()) {
			boolean succeed = FileUtil3.deleteFile(filePath);
			isSucceeded = succeed ? isSucceeded : false;
		}

		this.reload();
		this.notifySelectionChanged();

		return isSucceeded;
	}

	/**
	 * Every path that changes selection or files ends here, so listeners always see the current
	 * mode, total count and selected count.
	 */
	public void notifySelectionChanged() {
		this.notifyDataSetChanged();

		if (this.listener != null) {
			this.listener.onSelectionChanged(this.selectMode, this.allFiles.size(),
					this.selectedFiles.size());
		}
	}

	private WebFileItem getFileAt(int index) {
		return this.allFiles.getAt(index);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		super.onBindViewHolder(viewHolder, position);
		WebFileItem singleFile = this.getFileAt(position);
		((FileSelectViewHolder) viewHolder).bind(singleFile);
	}

	@Override
	public View createItemView(ViewGroup viewGroup, int i) {
		return this.inflater.inflate(R.layout.file_selectable_item, viewGroup, false);
	}

	@Override
	public RecyclerView.ViewHolder newViewHolder(View view, int i) {
		return new FileSelectViewHolder(view);
	}

	@Override
	public int getItemCount() {
		return this.allFiles.size();
	}

	@Override
	public long getItemId(int i) {
		// Item ids are positions, so they change after each reload re-sorts or shrinks the list.
		return i;
	}
}
