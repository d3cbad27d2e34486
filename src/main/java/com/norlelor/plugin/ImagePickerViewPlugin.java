/*
 * Entry points for the image picker: _ImagePickerViewShow stores the Unity callback names in
 * ImagePickerViewDelegate and starts a pick, and the delegate's result paths clear
 * _imagePickerViewDelegate through _ImagePickerViewDelegateRelease.
 */
package com.norlelor.plugin;

public class ImagePickerViewPlugin {

    static ImagePickerViewDelegate _imagePickerViewDelegate;

    static void _ImagePickerViewDelegateRelease(){
        _imagePickerViewDelegate = null;
    }

    void _ImagePickerViewShow( String objectName, String selectedMethod, String cancelMethod){

        // While a pick is pending, a second call returns at once and keeps the earlier callback
        // names.
        if( _imagePickerViewDelegate != null ){
            return;
        }


        _imagePickerViewDelegate = new ImagePickerViewDelegate();
        ImagePickerViewDelegate.objectImgName = objectName;
        ImagePickerViewDelegate.selectedMethod = selectedMethod;
        ImagePickerViewDelegate.cancelMethod = cancelMethod;
        _imagePickerViewDelegate.showPicker();
    }

    void _ImagePickerViewHide(){
        if( _imagePickerViewDelegate != null ){
        	ImagePickerViewDelegate.hidePicker();
        }
    }

	void _ImagePickerViewResizeCacheImage(float width,float height, String objectName, String selectedMethod)
	{
		ImagePickerViewDelegate.resizeCacheImageWithOffset(width, height,objectName,selectedMethod);
	}
    
}
