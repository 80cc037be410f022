/*
 * Lets Moshi-based code choose a wire format without changing its adapters. Each subclass builds a
 * writer over an okio sink through b and a reader over a source through a. Json produces plain
 * Moshi JSON streams. Msgpack returns MessagePack writer and reader types that still satisfy the
 * JsonWriter and JsonReader return types, so the same adapter code drives both formats.
 */
package com.fenvoro.moshipack

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.MsgpackReader
import com.squareup.moshi.MsgpackWriter
import com.squareup.moshi.MsgpackWriterOptions

import okio.BufferedSink
import okio.BufferedSource

/** Wrappers for the supported serialization formats. */
public sealed class Format {
    public abstract fun b(sink: BufferedSink): JsonWriter
    public abstract fun a(source: BufferedSource): JsonReader

    /** Serialize the data as standard JSON. */
    public class Json : Format() {
        override fun b(sink: BufferedSink): JsonWriter = JsonWriter.of(sink)
        /**
         * Lenient mode accepts non-strict JSON, such as unquoted names or single-quoted strings.
         */
        override fun a(source: BufferedSource): JsonReader = JsonReader.of(source)
            .apply { isLenient = true }
    }

    /** Serialize the data using MessagePack. */
    public class Msgpack(
        val writerOptions: MsgpackWriterOptions = MsgpackWriterOptions(),
    ) : Format() {
        /**
         * Every writer created here receives the same writerOptions instance passed at
         * construction.
         */
        override fun b(sink: BufferedSink): MsgpackWriter =
            MsgpackWriter(sink).apply { options = writerOptions }

        /**
         * Reading takes no options, so only the writer side is configurable.
         */
        override fun a(source: BufferedSource): MsgpackReader = MsgpackReader(source)
    }
}
