// Stand-in for Matisse's Glide image engine (com.zhihu.matisse), which no registry serves; the platform's picker draws its own thumbnails.
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
