#!/bin/sh
# Stands in for a phone's folders on this machine (run as root before the tests): the app's data
# folder, where EditorActivity copies its ffmpeg, and /system/bin/chmod, which it runs on that copy.
set -e
mkdir -p /data/data/com.sysatia.videoeditor_1
mkdir -p /system/bin
ln -sf "$(command -v chmod)" /system/bin/chmod
