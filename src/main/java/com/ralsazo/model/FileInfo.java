/*
 * Serializable holder for the name of a file the server saved after an upload.
 */
package com.ralsazo.model;

import java.io.Serializable;

/**
 * 上传后服务器保存的文件
 */
public class FileInfo implements Serializable {

	// Fields

	private String fileName;//保存的文件名，映射地址

	/** default constructor */
	public FileInfo() {
	}

	// Property accessors

	public String getFileName() {
		return this.fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

}
