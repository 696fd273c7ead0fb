/*
 * Glide model loader that hands the model object itself to the decoder as the loaded data, with no
 * fetching or stream step. Glide calls getResourceFetcher, then loadData on the fetcher, which
 * returns the same object. The fetcher's cache id is the model's toString(), and cancel and
 * cleanup have nothing to release.
 */
package com.smart.utils.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;

public class DirectModelLoader<Result, Source extends Result> implements ModelLoader<Source, Result> {
    @Override
    public DataFetcher<Result> getResourceFetcher(Source source, int i, int i2) {
        return new DirectDataFetcher<Source, Result>(source);
    }

    private static class DirectDataFetcher<Source, Result> implements DataFetcher<Result> {

        private final Source data;

        public DirectDataFetcher(Source data) {
            this.data = data;
        }



        @Override
        public void cleanup() {
            // Do nothing.
        }

        @Override
        public String getId() {
            // Models with equal toString() share one cache id; a null model throws a
            // NullPointerException here.
            return data.toString();
        }

        @Override
        public void cancel() {
        }

        @Override
        public Result loadData(Priority priority) {
            //noinspection unchecked
            return (Result) data;
        }
    }
}
