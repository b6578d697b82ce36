package unnamed;

import com.lxj.xpopup.core.BasePopupView;

import relax.sleep.relaxation.sleepingsounds.view.XDialog;

/**
 * Holds the rate flag given at creation; incrementPromptCount counts only when it is true.
 */
class MoreFragment$2 implements XDialog.OnButtonClickListener {
   final MoreFragment this$0;
   final boolean val$rate;

   MoreFragment$2(MoreFragment fragment, boolean rate) {
      this.this$0 = fragment;
      this.val$rate = rate;
   }

   @Override
   public final void onButtonClick(BasePopupView popup, int which) {
      MoreFragment.incrementPromptCount(this.val$rate, popup, which);
   }
}
