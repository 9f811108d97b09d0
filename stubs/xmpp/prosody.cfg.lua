-- Config for Debian's prosody, the XMPP server the app talks to on this machine:
-- 127.0.0.1:5222, domain "localhost", in-band registration, plain auth without TLS.
-- Start: prosody --config stubs/xmpp/prosody.cfg.lua -F &
local tmp = os.getenv("TMPDIR") or "/tmp"

run_as_root = true
daemonize = false
pidfile = tmp .. "/lorritor-prosody.pid"
data_path = tmp .. "/lorritor-prosody-data"
certificates = tmp
log = { info = "*console" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
component_ports = { }
http_ports = { }
https_ports = { }

modules_enabled = { "roster"; "saslauth"; "register"; "disco"; "ping"; "posix" }
modules_disabled = { "s2s"; "tls" }

allow_registration = true
min_seconds_between_registrations = 0
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"
storage = "internal"

VirtualHost "localhost"
