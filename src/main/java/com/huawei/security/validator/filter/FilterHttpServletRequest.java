package com.huawei.security.validator.filter;

import com.huawei.security.validator.config.FileCache;
import com.huawei.security.validator.exception.ParseRequestDataException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BoundedInputStream;

/**
 * Request wrapper that reads the body once, so that the filter can validate it and the servlets can still read it.
 * A body larger than the common file's inputstream maxsize (102400 bytes by default) is refused.
 */
public class FilterHttpServletRequest extends HttpServletRequestWrapper {
    private final byte[] body;

    private final Charset charset;

    /**
     * Constructor, reads the body
     *
     * @param request request
     * @throws IOException               the body cannot be read
     * @throws ParseRequestDataException the body is larger than the configured size, or its encoding is unknown
     */
    public FilterHttpServletRequest(HttpServletRequest request) throws IOException, ParseRequestDataException {
        super(request);
        long maxSize = FileCache.getInstance().getCommonConfigsBean().getInputStreamMaxSize();
        // Reading at most maxSize + 1 bytes shows an oversize body without buffering all of it.
        // With maxSize 102400, a 200000-byte body stops at 102401 bytes and fails below.
        try (InputStream in = BoundedInputStream.builder().setInputStream(request.getInputStream())
            .setMaxCount(maxSize + 1).get()) {
            body = IOUtils.toByteArray(in);
        }
        // A body of exactly maxSize bytes is accepted.
        if (body.length > maxSize) {
            throw new ParseRequestDataException("The request body is larger than " + maxSize + " bytes.");
        }
        String encoding = request.getCharacterEncoding();
        try {
            // No declared encoding means UTF-8. An illegal or unsupported name throws
            // IllegalArgumentException (UnsupportedCharsetException is a subclass) and is reported
            // as a parse error.
            charset = encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding);
        } catch (IllegalArgumentException e) {
            throw new ParseRequestDataException("Not support the request encoding.", e);
        }
    }

    /**
     * Get the body as text, in the request's character encoding or UTF-8
     *
     * @return the body, "" when there is none
     */
    public String getBody() {
        return new String(body, charset);
    }

    @Override
    public ServletInputStream getInputStream() {
        // Each call starts a fresh stream over the same bytes, so the body can be read any number
        // of times.
        ByteArrayInputStream in = new ByteArrayInputStream(body);
        return new ServletInputStream() {
            @Override
            public boolean isFinished() {
                return in.available() == 0;
            }

            @Override
            public boolean isReady() {
                // The bytes are in memory, so a read never blocks.
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
                // Non-blocking reading is refused; callers must use the blocking reads.
                throw new IllegalStateException("The body has been read already.");
            }

            @Override
            public int read() {
                // Returns -1 at the end of the body, as ByteArrayInputStream does.
                return in.read();
            }

            @Override
            public int read(byte[] buffer, int offset, int length) {
                return in.read(buffer, offset, length);
            }
        };
    }

    @Override
    public BufferedReader getReader() {
        // Independent of getInputStream. Each reader starts at the first byte.
        return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(body), charset));
    }
}
