/*
 * Handler message kinds sent to activities; its one value signals a finished image load.
 */
package com.lanbebex.bazhuazu.constant;

/**
 * 与Activity交互，handler传递消息：通知某一个事件发生了
 * 
 */
public enum Event {
	
	IMAGE_LOADER_SUCCESS,  //图片加载成功

}
