/*
 * A single-pick video list. onCreate reads the shared SelectionSpec and loads the rows once read
 * permission has been asked for or already granted. loadItems queries the MediaStore newest first,
 * keeps only rows whose MIME type is in the spec, and stores each item together with the first
 * filter refusal for it. The adapter draws from those two lists. A click either toasts the refusal
 * or finishes with the item's Uri as the result.
 */
package com.dream.era.global.selector.ui;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dream.era.global.cn.R;
import com.dream.era.global.selector.MimeType;
import com.dream.era.global.selector.filter.Filter;
import com.dream.era.global.selector.internal.entity.IncapableCause;
import com.dream.era.global.selector.internal.entity.Item;
import com.dream.era.global.selector.internal.entity.SelectionSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the device's videos of the spec's types. Items a filter refuses show why and can't be
 * picked; a pick is returned as a one-Uri list in extra_result_selection.
 */
public class MatisseActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * This key is read back from the result Intent as a parcelable ArrayList of Uri.
     */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    private static final int REQUEST_PERMISSION = 1;

    /**
     * items and causes are filled together and stay index-aligned; a null cause means the item can
     * be picked.
     */
    public final List<Item> items = new ArrayList<>();
    public final List<IncapableCause> causes = new ArrayList<>();
    private SelectionSpec spec;
    private final ItemAdapter adapter = new ItemAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The spec is read once, so it must already be filled before this screen starts.
        spec = SelectionSpec.getInstance();
        setRequestedOrientation(spec.orientation);
        setContentView(R.layout.activity_matisse);
        setTitle(R.string.matisse_title);
        ListView listView = findViewById(R.id.matisse_list);
        listView.setEmptyView(findViewById(R.id.matisse_empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // From API 33 (TIRAMISU) on, video reads need READ_MEDIA_VIDEO; older versions use
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            loadItems();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // Without the permission the store still answers with what the app may see.
            loadItems();
        }
    }

    private void loadItems() {
        // Both lists are cleared together to keep their indexes aligned when the screen reloads.
        items.clear();
        causes.clear();
        Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION};
        // Sorting by DATE_MODIFIED DESC puts the most recently changed videos first.
        try (Cursor cursor = getContentResolver().query(contentUri, projection, null, null,
                MediaStore.Video.Media.DATE_MODIFIED + " DESC")) {
            // A null cursor simply leaves the list empty.
            while (cursor != null && cursor.moveToNext()) {
                // Column indexes follow the projection order: 0 id, 1 name, 2 MIME type, 3 size, 4
                // duration.
                String mimeType = cursor.getString(2);
                if (!isWanted(mimeType)) {
                    continue;
                }
                long id = cursor.getLong(0);
                // The item's Uri is the table Uri with the row id appended, so id 42 gives a Uri
                // ending in "/42".
                Item item = new Item(id, mimeType, ContentUris.withAppendedId(contentUri, id),
                        cursor.getLong(3), cursor.getLong(4), cursor.getString(1));
                items.add(item);
                // The cause, null or not, is added right after its item, keeping both lists on the
                // same index.
                causes.add(validate(item));
            }
        } catch (Exception e) {
            // If reading fails partway, rows read before the failure stay in the list.
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }

    private boolean isWanted(String mimeType) {
        // A spec with no type set accepts every row.
        if (spec.mimeTypeSet == null) {
            return true;
        }
        for (MimeType type : spec.mimeTypeSet) {
            // This is an exact string match on the stored MIME type, with no extension fallback
            // like the one in checkType.
            if (type.mimeTypeName.equals(mimeType)) {
                return true;
            }
        }
        return false;
    }

    private IncapableCause validate(Item item) {
        if (spec.filters != null) {
            // Filters run in list order and the first refusal wins, so the order decides which
            // message is shown.
            for (Filter filter : spec.filters) {
                IncapableCause cause = filter.validate(this, item);
                if (cause != null) {
                    return cause;
                }
            }
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes both lists, because the adapter draws them in the same order.
        IncapableCause cause = causes.get(position);
        if (cause != null) {
            Toast.makeText(this, cause.message, Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<Uri> selection = new ArrayList<>();
        selection.add(items.get(position).uri);
        Intent data = new Intent();
        // The result holds exactly one Uri, even though it is sent as a list.
        data.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, selection);
        setResult(RESULT_OK, data);
        finish();
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused, and only a new one is inflated.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.matisse_item, parent, false);
            Item item = items.get(position);
            IncapableCause cause = causes.get(position);
            ((TextView) view.findViewById(R.id.matisse_name)).setText(item.displayName);
            TextView info = view.findViewById(R.id.matisse_info);
            if (cause != null) {
                info.setText(cause.message);
            } else {
                // For example, 125500 ms gives 125 s, shown as "2:05", and 3670016 bytes shows as
                // "3.5MB".
                long seconds = item.duration / 1000;
                info.setText(String.format(Locale.US, "%d:%02d  %.1fMB", seconds / 60, seconds % 60,
                        item.size / 1024f / 1024f));
            }
            // A refused item is dimmed to 40% opacity; others are reset to full opacity, because
            // views are recycled.
            view.setAlpha(cause != null ? 0.4f : 1f);
            ImageView thumbnail = view.findViewById(R.id.matisse_thumbnail);
            if (spec.imageEngine != null) {
                // The layout width times the scale is used unless gridExpectedSize is set; for
                // example, 200 with scale 0.5 gives 100 pixels.
                int size = (int) (thumbnail.getLayoutParams().width * spec.thumbnailScale);
                if (spec.gridExpectedSize > 0) {
                    size = (int) (spec.gridExpectedSize * spec.thumbnailScale);
                }
                spec.imageEngine.loadThumbnail(MatisseActivity.this, size, thumbnail, item.uri);
            }
            return view;
        }
    }
}
