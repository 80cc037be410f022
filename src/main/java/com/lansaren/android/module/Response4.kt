package com.lansaren.android.module

/**
 * Declares four result types only. It adds no callback builder of its own.
 */
class Response4<D1:Any, D2:Any, D3:Any, D4:Any> : Response()
