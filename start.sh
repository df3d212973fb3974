#!/usr/bin/env bash
# Starts the server stand-in (stubs/) and opens the MIDlet in MicroEmulator's window; closing the window
# stops both.
cd "$(dirname "$0")"
java stubs/weatherserver/WeatherServer.java src/main/jad/weather.jad stubs/weather-data.txt &
trap 'kill $!' EXIT
mvn -q compile exec:exec
