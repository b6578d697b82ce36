package unnamed;

import com.lxj.xpopup.core.BasePopupView;

import relax.sleep.relaxation.sleepingsounds.view.XDialog;

/**
 * Confirm button listener for the rating dialog; forwards the click to onRateConfirm.
 */
class MoreFragment$1 implements XDialog.OnButtonClickListener {
   final MoreFragment this$0;

   MoreFragment$1(MoreFragment fragment) {
      this.this$0 = fragment;
   }

   @Override
   public final void onButtonClick(BasePopupView popup, int which) {
      this.this$0.onRateConfirm(popup, which);
   }
}
