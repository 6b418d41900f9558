// Parse backend for the de.lanvovex app: parse-server on PostgreSQL, files on local disk.
// Start with ./start.sh (it also starts PostgreSQL); settings can be overridden by env variables.
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

// The files adapter stores relative to the working directory: keep everything inside server/.
process.chdir(__dirname);

const env = process.env;
const host = env.PARSE_HOST || '127.0.0.1';
const port = Number(env.PARSE_PORT || 1337);
const mountPath = '/parse';

const config = {
  appId: env.PARSE_APP_ID || 'lanvovex',
  clientKey: env.PARSE_CLIENT_KEY || 'lanvovexClientKey',
  masterKey: env.PARSE_MASTER_KEY || 'lanvovexMasterKey',
  masterKeyIps: ['127.0.0.1', '::1'],
  databaseURI: env.DATABASE_URI || 'postgres://lanvovex:lanvovex@127.0.0.1:5432/lanvovex',
  serverURL: env.PARSE_SERVER_URL || `http://127.0.0.1:${port}${mountPath}`,
  host,
  port,
  mountPath,
  allowClientClassCreation: true,
  fileUpload: {
    enableForPublic: true,
    enableForAnonymousUser: true,
    enableForAuthenticatedUser: true,
  },
  filesAdapter: new FSFilesAdapter({ filesSubDirectory: 'lanvovex' }), // -> server/files/lanvovex/
};

ParseServer.startApp(config).then(
  () => console.log(`parse-server running on http://${host}:${port}${mountPath} (pid ${process.pid})`),
  (err) => {
    console.error('parse-server failed to start:', err);
    process.exit(1);
  }
);
