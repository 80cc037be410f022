/*
 * Holds optional per-work settings and media properties in public fields of boxed or reference
 * types, all starting as null, so null can mark a value not yet set, apart from zero or false.
 */
package com.melsatra.sdk.model.work.cache;

import com.melsatra.sdk.model.lutfilter.LutFilter;
import com.melsatra.sdk.model.stylefilter.StyleFilter;

public class WorkCache {

	public String mMediaOffset = null;
	public Integer mWidthOrigin = null;
	public Integer mHeightOrigin = null;
	public Integer mWidth = null;
	public Integer mHeight = null;
	public Boolean mIsRemovePurpleBoundary = null;
	public Boolean mIsEulerEnabled = null;
	public String mOriginOffset = null;
	public LutFilter mLutFilter = null;
	public StyleFilter mStyleFilter = null;
	public Float mStyleFilterIntensity = null;
	public Integer mBeautyFilterLevel = null;
	public Double mFrameRate = null;
	public Long mCreationTime = null;
	public Boolean mIsVideo = null;
	public Integer mSubMediaType = null;

}
