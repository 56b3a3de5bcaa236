// Stand-in for Luban (not served): names the compressed file.
package top.zibin.luban;

public interface OnRenameListener {
  /** Returns the output file name for the source path. */
  String rename(String filePath);
}
