package com.minelor.a2.gplay.resources;

public final class R {
    private R() {}

    public static final class xml {
        private xml() {}

        public static final int file_paths = 2131755008;
    }
}
