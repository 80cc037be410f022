package app.media.mp4;

import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer2.extractor.mp4.Track;
import com.google.common.base.Function;

public final class TrackIdentityFunction implements Function {

    public static final TrackIdentityFunction INSTANCE = new TrackIdentityFunction();

    /**
     * Returns the very Track instance it was given, after Mp4Extractor's helper receives it.
     */
    @Override
    public final Object apply(Object input) {
        Track track = (Track) input;
        Mp4Extractor._lambda$processMoovAtom$1(track);
        return track;
    }
}
