/* Stand-in plug-in (stubs/plugin/demo_plugin): the app replaces this file with its own public script
   (assets www/public_js/hw_plugin_public.js) when it installs the plug-in (PluginUtils.replacePublicjs). */
