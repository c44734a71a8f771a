/*
 * Asks a list of image header parsers, in order, for a result and returns the first one that is
 * not the "nothing found" value, so that every parser reads from the same starting point. Streams
 * are marked once and reset after each parser, while byte buffers are rewound instead.
 */
package com.bumptech.glide.load;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import unnamed.ArrayPool;
import unnamed.ByteBufferUtil;
import unnamed.RecyclableBufferedInputStream;

public final class a {
    /**
     * Returns the first value other than -1 from a parser's b. It gives -1 for a null stream, an
     * empty list, or when every parser returns -1. Example: if the results are -1 and then 6, it
     * returns 6 and never asks the third parser.
     */
    public static int a(ArrayPool arrayPool, InputStream inputStream, List list) throws IOException {
        if (inputStream == null) {
            return -1;
        }

        // mark/reset needs mark support, so any other stream is wrapped in a buffered stream that
        // takes its buffers from the array pool.
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        // Allow up to 5 MB to be read before the stream is reset for the next parser.
        inputStream.mark(5242880);
        int size = list.size();
        int i = -1;
        for (int i2 = 0; i2 < size; i2++) {
            ImageHeaderParser imageHeaderParser = (ImageHeaderParser) list.get(i2);
            try {
                int b = imageHeaderParser.b(inputStream, arrayPool);
                if (b != -1) {
                    i = b;
                    break;
                }
            } finally {
                // The finally block runs on break and on exceptions too, so each parser starts at
                // the mark. Per the InputStream contract, a parser that reads past the mark limit
                // may make this reset throw IOException.
                inputStream.reset();
            }
        }
        return i;
    }
    /**
     * Follows the same walk as a, but over each parser's d, and stops at the first type other than
     * UNKNOWN. A null stream, an empty list, or all-UNKNOWN results give UNKNOWN.
     */
    public static ImageHeaderParser.ImageType b(ArrayPool arrayPool, InputStream inputStream, List list) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        inputStream.mark(5242880);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser imageHeaderParser = (ImageHeaderParser) list.get(i);
            try {
                ImageHeaderParser.ImageType d = imageHeaderParser.d(inputStream);
                if (d != ImageHeaderParser.ImageType.UNKNOWN) {
                    return d;
                }
            } finally {
                inputStream.reset();
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Byte-buffer form: no marking is needed, because the buffer is rewound after each parser's a.
     * A null buffer or no match gives UNKNOWN.
     */
    public static ImageHeaderParser.ImageType c(List<ImageHeaderParser> list, ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser imageHeaderParser = list.get(i);
            try {
                ImageHeaderParser.ImageType a = imageHeaderParser.a(byteBuffer);
                if (a != ImageHeaderParser.ImageType.UNKNOWN) {
                    return a;
                }
            } finally {
                // This also runs when a match returns, so the caller gets the buffer back already
                // rewound by ByteBufferUtil.
                ByteBufferUtil.rewind(byteBuffer);
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

}
