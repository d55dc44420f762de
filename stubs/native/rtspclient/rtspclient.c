/*
 * Stand-in for librtspclient: the screens load it after libffmpeg, whose stand-in
 * (stubs/native/ffmpeg) already binds every player native; this library only has to load.
 */
int rtspclient_stand_in;
