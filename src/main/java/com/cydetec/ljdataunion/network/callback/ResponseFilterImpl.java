/*
 * A no-op filter: doFilter accepts any BaseResultInfo and leaves it untouched.
 */
package com.cydetec.ljdataunion.network.callback;

import com.cydetec.ljdataunion.network.bean.BaseResultInfo;

public class ResponseFilterImpl implements ResponseFilter<BaseResultInfo> {
    @Override
    public void doFilter(BaseResultInfo result) {
    }
}
