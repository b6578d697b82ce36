/*
 * Lists the images of one album in a three-column grid and turns a tap into a saved copy of that
 * image. The album id from the intent picks the source. With an empty id, the list passed as
 * "album_path" is shown directly. Otherwise MediaStore is queried for that bucket on a separate
 * thread, and the results go to the adapter on the main thread. On a tap, the file is copied to a
 * PictureStorage path, two events are posted, and the screen finishes. initListeners has to set
 * albumId before calling initRecyclerView.
 */
package relax.sleep.relaxation.sleepingsounds.utils.customcover;

import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zhengo.zhengo.sleep.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

import relax.sleep.relaxation.sleepingsounds.App;
import relax.sleep.relaxation.sleepingsounds.activity.BaseActivity;
import relax.sleep.relaxation.sleepingsounds.utils.AppHelper;
import relax.sleep.relaxation.sleepingsounds.utils.FileCopier;
import relax.sleep.relaxation.sleepingsounds.utils.PictureStorage;
import relax.sleep.relaxation.sleepingsounds.view.WrapContentGridLayoutManager;

import unnamed.ImageSelectedEvent;
import unnamed.Logger2;

public class AlbumDetailActivity extends BaseActivity implements View.OnClickListener {

    RecyclerView recyclerView;

    /**
     * Filled by loadImages on the worker thread, or replaced by the intent's list when there is no
     * album id.
     */
    private List<ImageItem> images = new ArrayList<>();
    private LocalAlbumDetailAdapter albumAdapter;
    /**
     * Null or empty selects the intent-list source in initRecyclerView.
     */
    private String albumId;

    private void initRecyclerView() {

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        albumAdapter = new LocalAlbumDetailAdapter(null);
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(this, 3));
        // 1dp gaps across 3 spans, matching the grid's span count.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(AppHelper.dpToPx(1.0F), 3));
        albumAdapter.openLoadAnimation();
        recyclerView.setAdapter(albumAdapter);
        // Set before any data arrives, so an album with no images shows the placeholder.
        albumAdapter.setEmptyView(R.layout.empty_view_pictures, (ViewGroup) recyclerView.getParent());

        if (TextUtils.isEmpty(albumId)) {
            // This is the ImageBucket.images list that AlbumActivity put in the intent.
            images = getIntent().getParcelableArrayListExtra("album_path");
            albumAdapter.setNewData(images);
        } else {
            new Thread(() -> {
                loadImages();
                // If the activity is closing by the time the query ends, the adapter update is
                // skipped.
                if (isFinishing())
                    return;
                // setNewData touches views, so it is posted to the main thread.
                runOnUiThread(() -> albumAdapter.setNewData(images));
            }).start();
        }

        initItemClick();
    }

    private void initItemClick() {

        albumAdapter.setOnItemClickListener((adapter, view, position) -> {

            ImageItem item;
            try {
                item = (ImageItem) adapter.getItem(position);
            } catch (Exception e) {
                Logger2.logError(e.toString());
                return;
            }

            if (item == null)
                return;
            Logger2.logDebug("position: "+position + "  ,item："+item.toString());
            String currentPicPath = item.getPath();

            String saveName = getIntent().getStringExtra("extra_file_name");

            // For example, a saveName of "cover_3" gives getImagePath("cover_3"). Without one, a
            // random UUID string is used, so each pick gets a fresh file name.
            String destPath = PictureStorage.getImagePath(TextUtils.isEmpty(saveName) ? UUID.randomUUID() + "" : saveName);

            // The copy is made before posting, so ImageSelectedEvent carries the copy's path, not the
            // source path.
            FileCopier.copyFile(currentPicPath, destPath);
            // AlbumPickedEvent closes the album list; ImageSelectedEvent hands the new file path on.
            EventBus.getDefault().post(new AlbumPickedEvent());
            EventBus.getDefault().post(new ImageSelectedEvent(destPath));
            // Only this screen closes here; AlbumActivity closes itself when it receives
            // AlbumPickedEvent.
            finish();
        });

    }

    private void loadImages() {

        Cursor cur;
        // Only the DATA column, the file path, is read from each row.
        final String[] columns = {MediaStore.Images.Media.DATA};
        // The "?" is bound to albumId through args instead of being spliced into the selection
        // text.
        final String condition = MediaStore.Images.Media.BUCKET_ID + " = ?";
        final String[] args = {albumId};

        // Newest modified images come first.
        final String orderBy = "date_modified desc";
        cur = null;
        try {

            cur = App.getAppContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, condition, args, orderBy);

            int dataColumn;
            // moveToFirst returns false for an empty result, so the loop is skipped and images
            // stays empty.
            if (cur != null && cur.moveToFirst()) {
                dataColumn = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                do {
                    ImageItem image = new ImageItem();
                    image.setPath(cur.getString(dataColumn));
                    images.add(image);
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            // Rows read before the failure stay in images and are still shown.
            Logger2.logError(e.toString());
        }
        finally {
            // Closed in finally so the cursor is released on success and on failure.
            if (cur != null)
                cur.close();
        }
    }

    @Override
    public void initListeners() {

        ImageView actionBack = findViewById(R.id.action_back);
        actionBack.setOnClickListener(this);
        TextView actionCancel = findViewById(R.id.action_cancel);
        actionCancel.setOnClickListener(this);

        TextView title = findViewById(R.id.action_title);
        String name = getIntent().getStringExtra("album_name");
        if (!TextUtils.isEmpty(name))
            title.setText(name);

        // Must be read before initRecyclerView, which branches on it.
        albumId = getIntent().getStringExtra("album_id");

        initRecyclerView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_local_album_detail;
    }
    @Override
    public void onClick(View v) {

        int viewId = v.getId();

        // Back closes only this screen and returns to the album list.
        if (viewId == R.id.action_back)
            finish();

        else if (viewId == R.id.action_cancel) {
            // Cancel also posts AlbumPickedEvent so the album list closes too, ending the whole
            // pick.
            EventBus.getDefault().post(new AlbumPickedEvent());
            finish();
            overridePendingTransition(0, R.anim.move_out_bottom);
        }
    }
}
