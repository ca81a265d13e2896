/*
 * Wraps a decoded animation in a Drawable resource, picking the drawable class from the decoder's
 * runtime type among three decoder kinds. Each branch builds the drawable from that decoder, calls
 * i(false) and j with the alpha flag from the request options, and returns an anonymous j_2 that
 * delegates size and recycling to that drawable.
 */
package com.github.penfeizhou.animation.glide;

import android.graphics.drawable.Drawable;

import ja.g_2;

import k3.h_2;

import m3.v_2;

import oa.l_2;

import v3.j_2;

import y3.e_2;

class b_2 implements e_2 {

    @Override
    public v_2 a(v_2 resource, h_2 animation) {
        com.github.penfeizhou.animation.decode.b_2 decoder = (com.github.penfeizhou.animation.decode.b_2) resource.get();
        // The option value is cast to Boolean and unboxed, so a null value here throws a
        // NullPointerException.
        boolean hasAlpha = (Boolean) animation.c(la.a_2.d);
        if (decoder instanceof fa.b_2) {
            final ea.a_2 drawable = new ea.a_2((fa.b_2) decoder);
            drawable.i(false);
            drawable.j(hasAlpha);
            // a() reports Drawable.class rather than the concrete drawable type.
            return new j_2(drawable) {
                @Override
                public Class a() {
                    return Drawable.class;
                }
                @Override
                public int getSize() {
                    return drawable.e();
                }
                @Override
                public void initialize() {
                    super.initialize();
                }
                @Override
                public void recycle() {
                    // Recycling only stops the drawable.
                    drawable.stop();
                }
            };
        } else if (decoder instanceof l_2) {
            final na.a_2 drawable = new na.a_2((l_2) decoder);
            drawable.i(false);
            drawable.j(hasAlpha);
            return new j_2(drawable) {
                @Override
                public Class a() {
                    return Drawable.class;
                }
                @Override
                public int getSize() {
                    return drawable.e();
                }
                @Override
                public void initialize() {
                    super.initialize();
                }
                @Override
                public void recycle() {
                    drawable.stop();
                }
            };
        } else if (decoder instanceof g_2) {
            final ia.a_2 drawable = new ia.a_2((g_2) decoder);
            drawable.i(false);
            drawable.j(hasAlpha);
            return new j_2(drawable) {
                @Override
                public Class a() {
                    return Drawable.class;
                }
                @Override
                public int getSize() {
                    return drawable.e();
                }
                @Override
                public void initialize() {
                    super.initialize();
                }
                @Override
                public void recycle() {
                    drawable.stop();
                }
            };
        }
        // A decoder of none of the three checked types gives null.
        return null;
    }

}
