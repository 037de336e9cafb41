// Small replacement for the dictionary service that DictionaryDialogGlobe calls (glosbe's translate API),
// which can't be had here. It answers the same JSON the dialog reads by looking the phrase up in words.json,
// a small English dictionary with translations for the languages of R.array.size_values. It also answers the
// pronunciation URL with a short silent WAV, a blank placeholder for the spoken word.
// Usage: node server.js <port>
const http = require('http');
const words = require('./words.json');

function translate(phrase, dest) {
  const entry = Object.prototype.hasOwnProperty.call(words, phrase) ? words[phrase] : null;
  const translation = entry && entry[dest];
  if (!translation) return { result: 'ok', tuc: [], phrase, from: 'eng', dest, examples: [] };
  const [text, first, second] = translation;
  return {
    result: 'ok',
    tuc: [{ phrase: { text, language: dest }, meanings: entry.meanings.map(m => ({ language: 'en', text: m })) }],
    phrase, from: 'eng', dest,
    examples: [{ first, second }],
  };
}

function silence() {
  const data = Buffer.alloc(8000);
  const header = Buffer.alloc(44);
  header.write('RIFF', 0); header.writeUInt32LE(36 + data.length, 4); header.write('WAVEfmt ', 8);
  header.writeUInt32LE(16, 16); header.writeUInt16LE(1, 20); header.writeUInt16LE(1, 22);
  header.writeUInt32LE(8000, 24); header.writeUInt32LE(8000, 28); header.writeUInt16LE(1, 32);
  header.writeUInt16LE(8, 34); header.write('data', 36); header.writeUInt32LE(data.length, 40);
  return Buffer.concat([header, data.fill(128)]);
}

http.createServer((req, res) => {
  const url = new URL(req.url, 'http://localhost');
  if (url.pathname === '/gapi_v0_1/translate') {
    res.writeHead(200, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify(translate(url.searchParams.get('phrase') || '', url.searchParams.get('dest') || '')));
  } else if (url.pathname === '/get_audios1.php') {
    res.writeHead(200, { 'Content-Type': 'audio/wav' });
    res.end(silence());
  } else {
    res.writeHead(404);
    res.end();
  }
}).listen(Number(process.argv[2] || 8085), '127.0.0.1');
