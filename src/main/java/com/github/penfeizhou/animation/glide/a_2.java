/*
 * Casts the wrapped resource to the animation decoder and returns g_2.c applied to its u(0) result
 * and the constructor's frame decoder.
 */
package com.github.penfeizhou.animation.glide;

import java.io.IOException;

import k3.h_2;

import m3.v_2;

import n3.d_2;

import t3.g_2;

import y3.e_2;

class a_2 implements e_2 {
    private final d_2 a;
    a_2(d_2 frameDecoder) {
        this.a = frameDecoder;
    }
    @Override
    public v_2 a(v_2 resource, h_2 animation) {
        com.github.penfeizhou.animation.decode.b_2 decoder = (com.github.penfeizhou.animation.decode.b_2) resource.get();
        try {
            return g_2.c(decoder.u(0), a);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An IOException is printed, and null is returned instead of a resource.
        return null;
    }
}
