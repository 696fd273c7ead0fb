package com.smart.utils.glide;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.a.c;
import com.bumptech.glide.load.c.l;

/**
 * Hands the model back unchanged as the result. The cast in the fetcher holds because the loader
 * declares Source extends Result.
 */
public class DirectModelLoader<Result, Source extends Result> implements l<Source, Result> {
    @Override
    public c<Result> a(Source source, int i, int i2) {
        return new DirectDataFetcher<Source, Result>(source);
    }

    private static class DirectDataFetcher<Source, Result> implements c<Result> {

        private final Source data;

        public DirectDataFetcher(Source data) {
            this.data = data;
        }



        @Override
        public void a() {
            // Do nothing.
        }

        @Override
        public String b() {
            // A null model throws NullPointerException here.
            return data.toString();
        }

        @Override
        public void c() {
        }

        @Override
        public Result a(g_2 priority) {
            //noinspection unchecked
            return (Result) data;
        }
    }
}
