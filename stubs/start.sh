#!/usr/bin/env bash
# Starts the stand-in servers of stubs/ on local ports: the app's own server (and VK's wall.post).
# Usage: stubs/start.sh [PORT]; prints "api port=N" once it listens.
cd "$(dirname "$0")" && exec python3 -u server.py "${1:-0}"
