package com.lanvitor.plugincenter.engine_lib.entity;

/**
 * One part of a markdown notice: a title and its data (a text, or a list of image URLs).
 */
public class MarkDownEditBean<T> {

    private String title;
    private T data;

    public String getTitle() {
        return title;
    }

    public T getData() {
        return data;
    }

    /**
     * The builder fills one instance and build returns it, so a reused builder changes beans
     * already built.
     */
    public static class Builder<T> {
        private final MarkDownEditBean<T> bean = new MarkDownEditBean<>();

        public Builder<T> title(String title) {
            bean.title = title;
            return this;
        }

        public Builder<T> data(T data) {
            bean.data = data;
            return this;
        }

        public MarkDownEditBean<T> build() {
            return bean;
        }
    }
}
