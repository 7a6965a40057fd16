package eclipse.v4;

/**
 * Told when a fragment becomes the shown page or stops being it (for pages of a pager, which
 * stay resumed while hidden).
 */
public interface FragmentLifecycle {
    void onResumeFragment();

    void onPauseFragment();
}
