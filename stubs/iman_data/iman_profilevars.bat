@echo off
rem Stand-in for the server's environment script, called by the batch files the code writes:
rem the settings the server's programs read (see stubs/iman_root/bin/appendTofolder).
set IMAN_SHARE_USERS=%iman_data%\share_users
set IMAN_SHARE_LOG=%iman_data%\share_filings.log
