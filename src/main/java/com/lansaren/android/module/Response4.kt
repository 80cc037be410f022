/*
 * Declares a four-value Response with no callback adapter beyond the one it inherits.
 */
package com.lansaren.android.module

class Response4<D1, D2, D3, D4> : Response()
