package unnamed;

import com.lxj.xpopup.core.BasePopupView;

import relax.sleep.relaxation.sleepingsounds.view.XDialog;

/**
 * Confirm listener for the feedback dialog; onFeedbackConfirm sends email and sets RATED.
 */
class MoreFragment$3 implements XDialog.OnButtonClickListener {
   final MoreFragment this$0;

   MoreFragment$3(MoreFragment fragment) {
      this.this$0 = fragment;
   }

   @Override
   public final void onButtonClick(BasePopupView popup, int which) {
      this.this$0.onFeedbackConfirm(popup, which);
   }
}
