package unnamed;

/**
 * Greys out the positive button; picking a star enables it again.
 */
class MoreFragment$4 implements Runnable {
   final MoreFragment this$0;

   MoreFragment$4(MoreFragment fragment) {
      this.this$0 = fragment;
   }

   @Override
   public final void run() {
      this.this$0.disableConfirmButton();
   }
}
