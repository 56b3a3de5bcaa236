// Stand-in for the app's fork of the Matisse picker (not served): the thumbnail loader type.
package com.zhihu.matisse.engine;

/** The stand-in picker shows no thumbnails, so this has no methods. */
public interface ImageEngine {
}
