/*
 * Binds each timer option string unchanged into the timer_tv text of an item_set_timer row; any
 * formatting happens before the list reaches the adapter.
 */
package relax.sleep.relaxation.sleepingsounds.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhengo.zhengo.sleep.R;

import java.util.List;

public class SetTimerAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public SetTimerAdapter(List<String> strings) {
        super(R.layout.item_set_timer, strings);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, String s) {
        baseViewHolder.setText(R.id.timer_tv, s);
    }
}
