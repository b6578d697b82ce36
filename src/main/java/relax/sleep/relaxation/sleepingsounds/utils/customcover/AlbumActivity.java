/*
 * Shows the device's image albums in a two-column grid and opens one of them for picking. The
 * album list is loaded on an AsyncTask. When it finishes, the progress view is hidden and the
 * results go to the adapter. Tapping an album starts AlbumDetailActivity. If the album has no id,
 * the album's own image list is sent instead of the id. The activity stays registered with
 * EventBus from onCreate to onDestroy. It closes without animation when an AlbumPickedEvent
 * arrives, which AlbumDetailActivity posts after a pick or a cancel.
 */
package relax.sleep.relaxation.sleepingsounds.utils.customcover;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zhengo.zhengo.sleep.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import relax.sleep.relaxation.sleepingsounds.activity.BaseActivity;
import relax.sleep.relaxation.sleepingsounds.view.WrapContentGridLayoutManager;

import unnamed.Logger2;

public class AlbumActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in initRecyclerView, which has to run before onPostExecute writes the loaded albums
     * into it.
     */
    private LocalAlbumAdapter albumAdapter;
    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private AsyncTask<Void, Void, List<ImageBucket>> loadTask;

    RecyclerView recyclerView;

    LinearLayout progressGroup;

    /**
     * Passing 0 for both transitions makes the list vanish at once, used when a pick in the detail
     * screen ends the whole flow.
     */
    private void finishWithoutAnim(){
        finish();
        overridePendingTransition(0, 0);
    }

    private void finishWithAnim(){
        finish();
        overridePendingTransition(0, R.anim.move_out_bottom);
    }

    @Override
    public void initListeners() {

        ImageView actionBack = findViewById(R.id.action_back);
        actionBack.setOnClickListener(this);
        recyclerView = findViewById(R.id.recycler_view);
        progressGroup = findViewById(R.id.progress_group);

        // initRecyclerView comes before loadAlbums so albumAdapter exists when onPostExecute uses
        // it.
        initRecyclerView();

        loadAlbums();

    }

    private void initRecyclerView() {

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(this, 2));

        albumAdapter = new LocalAlbumAdapter();
        albumAdapter.openLoadAnimation();
        recyclerView.setAdapter(albumAdapter);

        initItemClick();
    }

    private void initItemClick() {

        // A failed cast of the clicked item is logged and the tap is ignored instead of crashing.
        albumAdapter.setOnItemClickListener((adapter, view, position) -> {

            ImageBucket item;
            try {
                item = (ImageBucket) adapter.getItem(position);
            } catch (Exception e) {
                Logger2.logError(e.toString());
                return;
            }

            if (item == null)
                return;
            Logger2.logDebug("position: "+position + "  ,item："+item.toString());

            Intent intent = new Intent(this, AlbumDetailActivity.class);

            // An album without a bucket id can't be queried in the detail screen, so its images
            // travel in the intent as Parcelables instead.
            if (TextUtils.isEmpty(item.bucketId)) {
                // 没有相册id 直接传递照片位置
                intent.putParcelableArrayListExtra("album_path", item.images);
            } else intent.putExtra("album_id", item.bucketId);

            intent.putExtra("album_name", item.bucketName);
            // Forwarded unchanged so the detail screen can name the copied file, and null if this
            // activity's caller gave none.
            intent.putExtra("extra_file_name", getIntent().getStringExtra("extra_file_name"));
            startActivity(intent);
        });
    }

    private void loadAlbums() {

        loadTask = new AsyncTask<Void, Void, List<ImageBucket>>() {

            @Override
            protected List<ImageBucket> doInBackground(Void... params) {
                // Runs on the task's background thread.
                return AlbumManager.getInstance(AlbumActivity.this).getBuckets();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(List<ImageBucket> result) {
                hideProgress();
                // The empty view is attached to the RecyclerView's parent and shows the
                // placeholder when the result has no albums.
                albumAdapter.setNewData(result);
                // set empty view
                albumAdapter.setEmptyView(R.layout.empty_view_pictures, (ViewGroup) recyclerView.getParent());
            }
        };
        loadTask.execute();
    }

    private void hideProgress() {
        progressGroup.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_local_album;
    }
    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        if (viewId == R.id.action_back)
            finishWithAnim();
    }

    @Override
    public void onBackPressed() {
        finishWithAnim();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so views of the
        // destroyed activity are not touched.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            // Cancel the task if it's still running.
            loadTask.cancel(true);
        }
    }

    /**
     * With no thread mode given, this runs on the posting thread, which is the detail screen's
     * click handler.
     */
    @Subscribe
    public void onEvent(AlbumPickedEvent event) {
        finishWithoutAnim();
    }
}
