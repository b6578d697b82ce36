/*
 * Builds a list of timer labels and shows it in a RecyclerView through SetTimerAdapter. A tapped
 * label is turned back into a numeric code by comparing it with the same string resources. The
 * code goes out on the default EventBus in a TimerEvent, together with the "extra_from_customer"
 * intent flag. The activity then finishes and plays an exit animation that is chosen by that same
 * flag. The custom choice saves the picked duration under PrefKeys.TIMER_DURATION, and that saved
 * value seeds the picker the next time it opens. The setup code looks up views through a small
 * id-to-view cache.
 */
package relax.sleep.relaxation.sleepingsounds.activity;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zhengo.zhengo.sleep.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import relax.sleep.relaxation.sleepingsounds.adapter.SetTimerAdapter;
import relax.sleep.relaxation.sleepingsounds.utils.PrefsHelper;

import kotlin.jvm.internal.Intrinsics;
import unnamed.PrefKeys;
import unnamed.TimeFormat;
import unnamed.TimePickerDialog;
import unnamed.TimerEvent;
import unnamed.TimerOption;
import unnamed.Logger2;

/**
 * Screen listing sleep-timer choices. A tap on a preset posts a TimerEvent with the choice code and
 * closes the screen; "custom" first opens a picker and posts once a time is set.
 */
public final class SetTimerActivity extends BaseActivity {

    /**
     * Keys are layout ids, and only non-null views are stored, so an id that is not found is
     * searched again on every call.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();
    /**
     * Assigned in setupViews; the null checks below guard any use before that assignment.
     */
    private SetTimerAdapter adapter;

    //返回一个界面控件的布局id
    @Override
    public int getLayoutId() {
        return R.layout.activity_set_timer;
    }

    @Override
    public void initListeners() {
        // The results of getViewById are dereferenced here without a null check, so the layout
        // from getLayoutId must already be inflated.
        setupViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is overridden after super.onBackPressed so that it applies to this
        // finishing activity's exit.
        applyExitAnimation();
    }

    private final void applyExitAnimation() {
        // True gives a zoom-out exit; false or a missing extra gives a slide out of the bottom.
        if (getIntent().getBooleanExtra("extra_from_customer", false)) {
            overridePendingTransition(0, R.anim.zoomout);
        } else {
            overridePendingTransition(0, R.anim.move_out_bottom);
        }
    }

    private final void setupViews() {
        ArrayList<String> timerOptions = new ArrayList<>();
        // The list order here is the display order, and it differs from the code order used in the
        // click handler.
        fillTimerOptions(timerOptions);
        this.adapter = new SetTimerAdapter(timerOptions);
        ((RecyclerView) getViewById(R.id.recycler_view)).setHasFixedSize(true);
        ((RecyclerView) getViewById(R.id.recycler_view)).setLayoutManager(new LinearLayoutManager(this));
        ((RecyclerView) getViewById(R.id.recycler_view)).setAdapter(this.adapter);
        if (this.adapter != null) {
            // Passes the same list again right after construction, so the contents do not change.
            this.adapter.setNewData(timerOptions);
        }

        setItemClickListener();
        // Cancel finishes without posting any event, so subscribers receive no new timer code.
        getViewById(R.id.cancel_iv).setOnClickListener(view -> {
            finish();
            applyExitAnimation();
        });
    }

    /**
     * 点击定时时间的item操作
     */
    private final void setItemClickListener() {
        if (this.adapter != null) {
            this.adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                public final void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Stays null if the adapter is missing; then no branch below matches and
                    // timer.value keeps whatever TimerOption starts with.
                    String item = null;
                    if (SetTimerActivity.this.adapter != null) {
                        item = SetTimerActivity.this.adapter.getItem(position);
                    }
                    Logger2.log("position: " + position + " ,item：" + item);
                    TimerOption timer = new TimerOption();
                    // Matching is done on the displayed text, so the codes rely on these strings
                    // being distinct. For example, a tap at position 2 shows minute_10 and gives
                    // code 1, because custom sits at position 1 but maps to code 11.
                    if (Intrinsics.areEqual(item, SetTimerActivity.this.getString(R.string.no_timer))) {
                        timer.value = 0;
                    } else if (Intrinsics.areEqual(item, SetTimerActivity.this.getString(R.string.minute_10))) {
                        timer.value = 1;
                    } else if (Intrinsics.areEqual(item, SetTimerActivity.this.getString(R.string.minute_15))) {
                        timer.value = 2;
                    } else if (Intrinsics.areEqual(item, SetTimerActivity.this.getString(R.string.minute_20))) {
                        timer.value = 3;
                    } else if (Intrinsics.areEqual(item, SetTimerActivity.this.getString(R.string.minute_30))) {
                        timer.value = 4;
                    } else if (Intrinsics.areEqual(item, SetTimerActivity.this.getString(R.string.minute_40))) {
                        timer.value = 5;
                    } else if (Intrinsics.areEqual(item, SetTimerActivity.this.getString(R.string.hour_1))) {
                        timer.value = 6;
                    } else if (Intrinsics.areEqual(item, SetTimerActivity.this.getString(R.string.hour_2))) {
                        timer.value = 7;
                    } else if (Intrinsics.areEqual(item, SetTimerActivity.this.getString(R.string.hour_3))) {
                        timer.value = 8;
                    } else if (Intrinsics.areEqual(item, SetTimerActivity.this.getString(R.string.hour_4))) {
                        timer.value = 9;
                    } else if (Intrinsics.areEqual(item, SetTimerActivity.this.getString(R.string.hour_8))) {
                        timer.value = 10;
                    } else if (Intrinsics.areEqual(item, SetTimerActivity.this.getString(R.string.custom))) {
                        // Code 11 marks the custom choice and sends control to the picker branch
                        // below.
                        timer.value = 11;
                    }

                    //如果是用户自定义时间则设置Picker
                    if (timer.value == 11) {
                        TimePickerDialog.Builder builder = new TimePickerDialog.Builder();
                        builder.setTitle(SetTimerActivity.this.getString(R.string.custom));
                        builder.setNegativeButton(SetTimerActivity.this.getString(R.string.cancel));
                        builder.setPositiveButton(SetTimerActivity.this.getString(R.string.sure));
                        builder.setTitleColor(SetTimerActivity.this.getResources().getColor(R.color.primary_text_white));
                        builder.setButtonColor(SetTimerActivity.this.getResources().getColor(R.color.secondary_text_dark));
                        builder.setBackgroundColor(SetTimerActivity.this.getResources().getColor(R.color.white));
                        builder.setTextSize(16);
                        builder.setYearLabel("y");
                        builder.setMonthLabel(" m");
                        builder.setDayLabel(" d");
                        builder.setHourLabel(" h");
                        builder.setMinuteLabel(" m");
                        // Preselects the last saved custom duration, or 0 when none has been saved
                        // yet.
                        builder.setInitialTime(PrefsHelper.getLong(PrefKeys.TIMER_DURATION, 0L));
                        builder.setAccentColor(SetTimerActivity.this.getResources().getColor(R.color.splash));
                        builder.setTimeFormat(TimeFormat.HOURS_MINS);
                        builder.setOnTimeSetListener((timePickerDialog, durationMillis) -> {
                            Logger2.log("time selected: " + durationMillis);
                            // The lambda captures timer, whose value is 11 in this branch, so the
                            // event always carries the custom code.
                            TimerEvent event = new TimerEvent(timer.value, SetTimerActivity.this.getIntent().getBooleanExtra("extra_from_customer", false));
                            // Saved before posting, so the next picker opens on this duration even
                            // if a subscriber reopens the screen at once.
                            PrefsHelper.putLong(PrefKeys.TIMER_DURATION, durationMillis);
                            event.setCustomMillis(durationMillis);
                            EventBus.getDefault().post(event);
                            SetTimerActivity.this.finish();
                            SetTimerActivity.this.applyExitAnimation();
                        });
                        // The tag "hour_minute" names the dialog fragment in the support fragment
                        // manager.
                        builder.build().show(SetTimerActivity.this.getSupportFragmentManager(), "hour_minute");
                    } else {
                        // Preset codes carry no duration; only the custom event gets setCustomMillis.
                        EventBus.getDefault().post(new TimerEvent(timer.value, SetTimerActivity.this.getIntent().getBooleanExtra("extra_from_customer", false)));
                        // Finishing follows the post, and the exit animation is applied after
                        // finish so it overrides the default transition.
                        SetTimerActivity.this.finish();
                        SetTimerActivity.this.applyExitAnimation();
                    }
                }
            });
        }

    }

    //填充定时选择的时间
    private final void fillTimerOptions(final ArrayList<String> options) {
        options.add(this.getString(R.string.no_timer));
        // Custom is placed second, so list position 1 yields code 11 rather than 1.
        options.add(this.getString(R.string.custom));
        options.add(this.getString(R.string.minute_10));
        options.add(this.getString(R.string.minute_15));
        options.add(this.getString(R.string.minute_20));
        options.add(this.getString(R.string.minute_30));
        options.add(this.getString(R.string.minute_40));
        options.add(this.getString(R.string.hour_1));
        options.add(this.getString(R.string.hour_2));
        options.add(this.getString(R.string.hour_3));
        options.add(this.getString(R.string.hour_4));
        // Presets follow in ascending duration, matching codes 1 to 10 in the click handler.
        options.add(this.getString(R.string.hour_8));

    }

    //在本地缓存ViewById查找对应的ID控件
    public View getViewById(final int id) {
        // 从缓存中取
        View view = this.viewCache.get(id);
        // 如果没有缓存过，则查找，并且添加到缓存中
        if (view == null) {
            // Returns null when the id is not in the inflated layout, and that null is not cached.
            view = this.findViewById(id);
            if (view != null) {
                this.viewCache.put(id, view);
            }
        }
        // May return null, which callers such as setupViews would dereference without a check.
        return view;
    }
}
