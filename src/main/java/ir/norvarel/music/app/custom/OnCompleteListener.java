package ir.norvarel.music.app.custom;

/** Implemented by the screens that hold pager fragments, to hear when a fragment's work is done. */
public interface OnCompleteListener {
    void onComplete();
}
