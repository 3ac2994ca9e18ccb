// Stand-in for the script ConvertDoc2PDF.js: the stand-in script host (stubs/bin/Wscript.exe)
// hands it to windows.ConvertDoc2PDF (stubs/src/main/java/windows/ConvertDoc2PDF.java), which
// does its work.
WScript.Quit(1);
