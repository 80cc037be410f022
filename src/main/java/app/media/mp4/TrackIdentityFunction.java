package app.media.mp4;

import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer2.extractor.mp4.Track;
import com.google.common.base.Function;

public final class TrackIdentityFunction implements Function {

    public static final TrackIdentityFunction INSTANCE = new TrackIdentityFunction();

    /**
     * Returns the very Track instance it was given (Mp4Extractor's identity track modifier).
     */
    @Override
    public final Object apply(Object input) {
        return (Track) input;
    }
}
