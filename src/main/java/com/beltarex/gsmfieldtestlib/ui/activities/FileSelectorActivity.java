/*
 * Lets the user browse the file system and pick one file, returning its folder and name to the
 * caller as a LabeledValue in the result Intent. onCreate reads an optional extension filter and
 * title, builds the list, and opens external storage when it is mounted, otherwise "/". navigateTo
 * refills the shared entries list with directories plus files that pass the filter, sorted with
 * directories first, and the adapter renders that list. A tap on a folder descends, the back key
 * climbs to the parent, and a tap on a file or backing out past the root ends the activity through
 * returnSelection.
 */
package com.beltarex.gsmfieldtestlib.ui.activities;

import android.annotation.SuppressLint;
import android.support.v7.app.AppCompatActivity;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltarex.gsmfieldtestlib.util.Analytics;
import com.beltarex.gsmfieldtestlib.util.FontLoader;
import com.beltarex.gsmfieldtestlib.util.LabeledValue;
import com.beltarex.gsmfieldtestpro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FileSelectorActivity extends AppCompatActivity {

	/**
	 * Caches the row's child views in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView imageView;
		TextView nameView;
		TextView sizeView;
	}

	class FileListAdapter extends BaseAdapter {

		private final int layoutResId;

		FileListAdapter(int viewResId) {
			layoutResId = viewResId;
		}

		@Override
		public int getCount() {
			return entries.size();
		}

		@Override
		public Object getItem(int position) {
			return entries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(FileSelectorActivity.this).inflate(layoutResId, parent, false);

				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.fs_thumbnail);
				holder.nameView = (TextView) convertView.findViewById(R.id.fs_file_name);
				holder.sizeView = (TextView) convertView.findViewById(R.id.fs_file_size);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			File file = entries.get(position);

			if (file.isDirectory()) {
				holder.imageView.setImageResource(R.drawable.ic_folder);
			} else {
				holder.imageView.setImageResource(R.drawable.ic_file);
			}

			holder.nameView.setText(file.getName());

			// Rows whose layout has no fs_file_size get null from findViewById, so the size is
			// only shown when the view exists; folders hide it.
			if (holder.sizeView != null) {
				holder.sizeView.setTypeface(FontLoader.getTypeface());

				if (file.isFile()) {
					holder.sizeView.setVisibility(View.VISIBLE);
					holder.sizeView.setText(formatFileSize(file.length()));
				} else {
					holder.sizeView.setVisibility(View.GONE);
					holder.sizeView.setText("");
				}
			}

			return convertView;
		}

		/**
		 * Picks the largest unit whose power of 1024 fits the size: 1536 bytes gives i = 1 and
		 * round(1.5) = 2, shown with sizeLabels[1]; 0 bytes fits no unit and falls through to "0"
		 * with sizeLabels[0].
		 */
		String formatFileSize(long size) {
			String[] sizeLabels = getResources().getStringArray(R.array.size_units);
			for (int i = sizeLabels.length - 1; i >= 0; --i) {
				if (size >= Math.pow(1024, i)) {
					return Math.round(size / Math.pow(1024, i)) + " " + sizeLabels[i];
				}
			}

			return size + " " + sizeLabels[0];
		}

	}

	/**
	 * Shared between navigateTo, which refills it, and the adapter and click listener, which read
	 * it by position.
	 */
	final ArrayList<File> entries = new ArrayList<>();
	/**
	 * Stays null when no filter extra is given, and then every file is listed.
	 */
	private List<String> extensionFilter;
	private File currentDirectory;
	private ListView fileListView;
	/**
	 * Stays null unless a file was tapped, so backing out returns a result whose value is null.
	 */
	private String selectedFileName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_file_selector);

		Intent intent = getIntent();
		if (intent.hasExtra("FilterByExtension")) {
			extensionFilter = Arrays.asList(intent.getStringArrayExtra("FilterByExtension"));
		}

		// The list must be set up before navigateTo, which notifies the adapter through
		// fileListView.
		setupFileList();

		File nextFolder = new File("/");
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			nextFolder = Environment.getExternalStorageDirectory();
		}
		navigateTo(nextFolder);

		// Runs after navigateTo because it reads currentDirectory.
		updateFolderLabel();

		TextView titleView = (TextView) findViewById(R.id.fs_title);
		assert titleView != null;

		titleView.setText(intent.getStringExtra("title"));
		titleView.setTypeface(FontLoader.getTypeface());
	}

	@Override
	protected void onStart() {
		super.onStart();

		Analytics.sendScreen("FileSelector");
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every back-key event is consumed here so the default back behaviour never finishes the
		// activity without a result.
		if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
			return super.dispatchKeyEvent(event);
		}

		if (event.getAction() == KeyEvent.ACTION_UP) {
			File parent = currentDirectory.getParentFile();
			// getParentFile is null only at the root, so backing out from "/" ends the selection
			// with no file name.
			if (parent == null) {
				returnSelection(null);
			} else {
				navigateTo(parent);
				updateFolderLabel();
			}
		} else if (event.getAction() == KeyEvent.ACTION_DOWN && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) {
			selectedFileName = null;
			returnSelection(null);
		}
		return true;
	}

	private void updateFolderLabel() {
		TextView folderView = (TextView) findViewById(R.id.fs_folder);

		String currentPath = currentDirectory.getAbsolutePath();
		try {
			folderView.setText(currentPath);
		} catch (Exception e) {
			folderView.setText("");
		}
	}

	private void setupFileList() {
		fileListView = (ListView) findViewById(R.id.fs_list);
		final FileListAdapter adapter = new FileListAdapter(R.layout.item_file_selector);
		fileListView.setAdapter(adapter);
		fileListView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
			// Guards against a click position beyond the current entries.
			if (position < entries.size()) {
				File selectedFile = entries.get(position);

				if (selectedFile.isDirectory()) {
					navigateTo(selectedFile);
					updateFolderLabel();
					// Scrolls the new folder's listing back to the top.
					fileListView.setSelection(0);
				} else {
					selectedFileName = selectedFile.getName();
					returnSelection(null);
				}
			}
		});
	}

	/**
	 * If result is null, a default result with current directory and filename will be returned.
	 */
	private void returnSelection(LabeledValue result) {
		if (result == null) {
			String currentPath = currentDirectory.getAbsolutePath();
			// Ensures the label can be joined with the file name, for example "/sdcard" becomes
			// "/sdcard/"; "/" is left as is.
			if (!currentPath.endsWith("/")) {
				currentPath += "/";
			}

			result = new LabeledValue(currentPath, selectedFileName);
		}

		Intent intent = new Intent();
		intent.putExtra(LabeledValue.class.getCanonicalName(), result);

		// RESULT_OK is set even on cancel; the caller tells a cancel apart by the null value.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void navigateTo(File folder) {
		currentDirectory = folder;
		entries.clear();

		// listFiles returns null for an unreadable directory or an I/O error, which leaves the
		// list empty.
		File[] fileList = folder.listFiles();
		if (fileList != null) {
			for (File file : fileList) {
				// Directories always pass the filter so the user can keep navigating; only plain
				// files are matched by extension.
				if (extensionFilter == null || !file.isFile() || extensionFilter.contains(getExtension(file.getName()))) {
					entries.add(file);
				}
			}
		}

		// Directories sort before files, then names compare case-insensitively in the default
		// locale, for example "Data", "b.csv", "C.csv".
		Collections.sort(entries, (File lhs, File rhs) -> {
			boolean lhsIsDir = lhs.isDirectory();
			boolean rhsIsDir = rhs.isDirectory();

			if (lhsIsDir && !rhsIsDir) {
				return -1;
			}

			if (!lhsIsDir && rhsIsDir) {
				return 1;
			}

			return lhs.getName().toLowerCase(Locale.getDefault()).compareTo(rhs.getName().toLowerCase(Locale.getDefault()));
		});

		((BaseAdapter) fileListView.getAdapter()).notifyDataSetChanged();
	}

	@SuppressLint("DefaultLocale")
	private String getExtension(String fileName) {
		int separatorPosition = fileName.lastIndexOf(".");
		if (separatorPosition == -1) {
			return "";
		} else {
			return fileName.substring(separatorPosition + 1, fileName.length()).toLowerCase(Locale.getDefault());
		}
	}

}
