package com.qualazo.view.button.processbutton;

public class ProgressGenerator {
   

    public ProgressGenerator(OnCompleteListener listener) {
        mListener = listener;
    }

    private OnCompleteListener mListener;

    /**
     * Interface definition for a callback to be invoked when progress on Loading
     * is complete.
     */
    public interface OnCompleteListener {
        /**
         * Called when progress is completed.
         */
        void onComplete();
    }

    /**
     * This reapplies the button's current progress and notifies the listener only when progress is
     * 100 or more. A null listener throws at that point.
     */
    public void start(final ProcessButton button) {
    	int progress = button.getProgress();
    	
        button.setProgress(progress);
        if (progress >= 100) {
            mListener.onComplete();
        }

    }

}
