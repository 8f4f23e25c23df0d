// Stand-in for the cloud photo upload SDK (com.tencent.upload.Const): file kinds.
package com.tencent.upload;

public class Const {
    public enum FileType {
        Photo
    }
}
