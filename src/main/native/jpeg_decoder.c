/*
 * libjpeg_decoder.so: the native half of com.obmenix.isxc.jpeg.JpegDecoder. Decodes JPEGs with
 * libjpeg (Debian's libjpeg62-turbo) into the pixels of the SWT ImageData JpegDecoder sets up:
 * 24 bits blue, green, red (PaletteData(0xFF, 0xFF00, 0xFF0000)) or 8 bits grey, each scanline
 * padded to 4 bytes.
 */
#include <jni.h>
#include <setjmp.h>
#include <stdio.h>
#include <jpeglib.h>

/* libjpeg's error manager with a way back: an error or corrupt data ends the decoding, not the JVM */
struct error_manager {
	struct jpeg_error_mgr pub;
	jmp_buf jump;
};

static void error_exit(j_common_ptr cinfo) {
	longjmp(((struct error_manager *) cinfo->err)->jump, 1);
}

static void emit_message(j_common_ptr cinfo, int level) {
	if (level < 0) {
		error_exit(cinfo);
	}
}

/* call after setjmp(err->jump): creating can fail too */
static void start(struct jpeg_decompress_struct *cinfo, struct error_manager *err, jbyte *data, jint length) {
	cinfo->err = jpeg_std_error(&err->pub);
	err->pub.error_exit = error_exit;
	err->pub.emit_message = emit_message;
	jpeg_create_decompress(cinfo);
	jpeg_mem_src(cinfo, (unsigned char *) data, (unsigned long) length);
	jpeg_read_header(cinfo, TRUE);
}

/* @return width, height and 1 for a colour JPEG (0 for grey), or null when the header is broken */
JNIEXPORT jintArray JNICALL Java_com_obmenix_isxc_jpeg_JpegDecoder_getSizeAndColor(JNIEnv *env, jclass cls,
		jbyteArray data) {
	struct jpeg_decompress_struct cinfo;
	struct error_manager err;
	jintArray volatile result = NULL;
	jint size[3];
	jbyte *bytes = data == NULL ? NULL : (*env)->GetByteArrayElements(env, data, NULL);

	if (bytes == NULL) {
		return NULL;
	}
	if (setjmp(err.jump) == 0) {
		start(&cinfo, &err, bytes, (*env)->GetArrayLength(env, data));
		size[0] = (jint) cinfo.image_width;
		size[1] = (jint) cinfo.image_height;
		size[2] = cinfo.num_components > 1;
		result = (*env)->NewIntArray(env, 3);
		if (result != NULL) {
			(*env)->SetIntArrayRegion(env, result, 0, 3, size);
		}
	}
	jpeg_destroy_decompress(&cinfo);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	return result;
}

/* @return false when the JPEG is broken or not of the image's size */
JNIEXPORT jboolean JNICALL Java_com_obmenix_isxc_jpeg_JpegDecoder_decode(JNIEnv *env, jobject self,
		jbyteArray image, jint width, jint height, jbyteArray data, jint offset, jint length, jboolean isColor) {
	struct jpeg_decompress_struct cinfo;
	struct error_manager err;
	size_t bytesPerLine = ((size_t) width * (isColor ? 24 : 8) + 31) / 32 * 4;
	volatile jboolean ok = JNI_FALSE;
	jbyte *pixels, *bytes;
	JSAMPROW row;

	if (image == NULL || data == NULL || width <= 0 || height <= 0 || offset < 0 || length < 0
			|| length > (*env)->GetArrayLength(env, data) - offset
			|| (size_t) (*env)->GetArrayLength(env, image) < bytesPerLine * height) {
		return JNI_FALSE;
	}
	pixels = (*env)->GetByteArrayElements(env, image, NULL);
	bytes = (*env)->GetByteArrayElements(env, data, NULL);
	if (pixels != NULL && bytes != NULL) {
		if (setjmp(err.jump) == 0) {
			start(&cinfo, &err, bytes + offset, length);
			if ((jint) cinfo.image_width == width && (jint) cinfo.image_height == height) {
				/* libjpeg-turbo writes blue, green, red itself */
				cinfo.out_color_space = isColor ? JCS_EXT_BGR : JCS_GRAYSCALE;
				jpeg_start_decompress(&cinfo);
				while (cinfo.output_scanline < cinfo.output_height) {
					row = (JSAMPROW) pixels + cinfo.output_scanline * bytesPerLine;
					jpeg_read_scanlines(&cinfo, &row, 1);
				}
				jpeg_finish_decompress(&cinfo);
				ok = JNI_TRUE;
			}
		}
		jpeg_destroy_decompress(&cinfo);
	}
	if (bytes != NULL) {
		(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	}
	if (pixels != NULL) {
		(*env)->ReleaseByteArrayElements(env, image, pixels, 0);
	}
	return ok;
}
